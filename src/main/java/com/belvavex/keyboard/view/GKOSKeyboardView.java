/*
 * Rebuilds the button layout through the generator each time the size changes, and neither draws
 * nor takes touches before that. A touch goes first to the touch processor, which reports buttons
 * to the controller, then starts or stops the repeater and requests a redraw. onDraw asks the
 * controller for its state, its key and each label. The controller and the touch processor are
 * used without null checks, so both must be set before the view is laid out.
 */
package com.belvavex.keyboard.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belvavex.keyboard.GKOSKey;
import com.belvavex.keyboard.GKOSKeyboardApplication;
import com.belvavex.keyboard.GKOSKeyboardController;
import com.belvavex.keyboard.view.touchevent.SimpleTouchEventProcessor;

import java.util.HashSet;
import java.util.Set;

/**
 * The on-screen keyboard: draws the buttons of GKOSKeyboardLayoutGenerator with what each types
 * now, and hands touches to its touch processor. A key or chord held past REPEAT_DELAY repeats.
 */
public class GKOSKeyboardView extends View {

	/** Set when "force xlarge" changes; the editor then restarts with the other layout. */
	public static boolean updateKludge = false;

	private static final int REPEAT_DELAY = 600;
	private static final int REPEAT_INTERVAL = 100;

	private GKOSKeyboardController controller;
	private SimpleTouchEventProcessor touchEventProcessor;
	private GKOSKeyboardButtonLayout buttonLayout;
	private boolean service = false;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Reposts itself after every repeat, so it runs every REPEAT_INTERVAL until removeCallbacks
	 * takes it off the queue.
	 */
	private final Runnable repeater = new Runnable() {
		public void run() {
			controller.autoRepeat();
			postDelayed(this, REPEAT_INTERVAL);
		}
	};

	public GKOSKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setController(GKOSKeyboardController controller) {
		this.controller = controller;
	}

	public void setTouchEventProcessor(SimpleTouchEventProcessor touchEventProcessor) {
		this.touchEventProcessor = touchEventProcessor;
	}

	public void setService(boolean service) {
		this.service = service;
	}

	public boolean isService() {
		return service;
	}

	/** An xlarge screen, or the "force xlarge" setting. */
	public boolean isXLarge() {
		// The preference is read on each call, so a changed setting counts the next time this is
		// asked without the view being rebuilt.
		return GKOSKeyboardApplication.getApplication().getPreferences().get()
				.getBoolean("PREFERENCES_XLARGE_FORCED", false)
				|| (getResources().getConfiguration().screenLayout
						& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	public boolean isKeysDisabled() {
		return controller.getKeysDisabled();
	}

	/** As tall as its minimum height, unless the parent sets an exact height. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		buttonLayout = GKOSKeyboardLayoutGenerator.generateLayout(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (buttonLayout == null) {
			return;
		}
		int state = controller.getState();
		// A pressed combination button shows the two buttons it lies between pressed too
		Set<Integer> pressed = new HashSet<Integer>();
		for (GKOSButton button : buttonLayout.getButtons()) {
			int id = button.getId();
			// Id 0 is excluded so that buttons whose id was never set are not lit when the state
			// or key is also 0.
			if (id != 0 && (id == state || id == controller.getKey())) {
				pressed.add(id);
				for (GKOSButton adjacent : button.getAdjacent()) {
					pressed.add(adjacent.getId());
				}
			}
		}
		for (GKOSButton button : buttonLayout.getButtons()) {
			Rect rect = button.getVisibleRect();
			// Insetting the copy leaves a 4 px gap between touching buttons without changing their
			// hit areas.
			rect.inset(2, 2);
			boolean down = pressed.contains(button.getId());
			paint.setColor(down ? Color.rgb(255, 152, 0) : Color.rgb(38, 70, 110));
			canvas.drawRect(rect, paint);
			if (!GKOSKey.isButtonSymbolHidden(state, button.getId())) {
				String label = controller.getButtonString(button);
				// A leading underscore is dropped only for display, so _Shift shows as Shift,
				// while a lone underscore is drawn as it is.
				if (label.length() > 1 && label.startsWith("_")) {
					label = label.substring(1);
				}
				paint.setColor(down ? Color.BLACK : Color.WHITE);
				paint.setTextSize(Math.min(rect.width(), rect.height()) / 3f);
				// Ascent is negative, so subtracting half of ascent plus descent puts the middle
				// of the glyphs on the rectangle's centre.
				canvas.drawText(label, rect.exactCenterX(),
						rect.exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (buttonLayout == null) {
			return false;
		}
		touchEventProcessor.processTouchEvent(event, buttonLayout, controller);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			// Removing before posting keeps at most one repeater queued, so a second finger
			// restarts the delay instead of doubling the rate.
			removeCallbacks(repeater);
			postDelayed(repeater, REPEAT_DELAY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			// Any pointer going up stops the repeat, even while another finger is still down.
			removeCallbacks(repeater);
			controller.stopAutorepeat();
			break;
		}
		invalidate();
		return true;
	}
}
