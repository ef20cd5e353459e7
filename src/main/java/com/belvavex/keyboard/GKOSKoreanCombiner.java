/*
 * Turns a stream of GKOS chord characters into Korean text, one call per chord, by composing a
 * leading consonant, a vowel and a final consonant into a precomposed Hangul syllable. Each call
 * returns a string that first erases ('<') the partial syllable already shown and then writes its
 * updated form. All state is static, so every caller shares one syllable in progress and chords
 * must arrive in typing order. Helper resets end the current syllable or drop a lone vowel, and
 * the two layout methods rewrite GKOSKey.GKOSChars so the next chord reads as a compound vowel or
 * as a consonant.
 */
package com.belvavex.keyboard;

import android.inputmethodservice.KeyboardView;

/**
 * Combines GKOS chord input into Korean Hangul syllables.
 */
public class GKOSKoreanCombiner{
    /** Not used. */
    KeyboardView.OnKeyboardActionListener output;
    
    /**
     * Jamo already in the syllable being built: 0 is none, 1 is a leading consonant, 2 is a vowel
     * added; it is raised before the switch, so case 3 handles the chord after a vowel.
     */
    private static Integer jamoCounter = 0;
    
    	/**
    	 * prevJamoChar1 to 3 and prevJamoChar3ref keep the last syllable closed with a final
    	 * consonant, so a following vowel can move that consonant onto a new syllable.
    	 */
    	private static int prevJamoChar1 = 0x1100;
    	/** The vowel typed alone last; 0x1160 when there is none to fill. */
    	private static int prevMedJamoChar1 = 0x1160;
    	private static int prevJamoChar2 = 0x1161;
    	private static int prevJamoChar3 = 0x11A7;
    
    	private static int prevJamoChar3ref = 0;
    	
    private static int previousSyllable = 0;
    
    // Syllable jamo components as Unicode Hangul jamo code points
    // JamoChar1 - leading consonant
    // JamoChar2 - vowel
    // JamoChar3 - closing consonant
    
     	// ref codes for the current Jamo Chars
    private static int JamoChar1ref = 0;
    private static int JamoChar2ref = 0;
    private static int JamoChar3ref = 0;
    
    	//  Unicode code values for the current Jamo Chars
    private static int JamoChar1 = 0x1100;
     private static int JamoChar2 = 0x1161;
      private static int JamoChar3 = 0x11A7;
    
    // wipeString is the string of backspaces that will erase the previous
    // keystroke before inserting the newString
	private static String wipeString = "";
	/**
	 * Precomposed syllable that completes an orphan vowel; it is emitted after wipeString and
	 * cleared at the start of each call.
	 */
	private static String fillString = "";
	
	private static int prevCodePoint;
	private static int codePoint;
	private static int codePoint2;
	
	private static boolean vowelLayoutMode = false;
    
    public GKOSKoreanCombiner()  {  
    	
    }
    
     /**
      * Updates the shared syllable state from the chord's character, chord index and layout
      * offset, and returns erasures, then any filled orphan vowel, then the new text; an empty
      * result means nothing to write.
      */
     public static String getKoreanCombinedCharacter(String gkosChar, int gChord, int offset) {
    	 
    	 String newString = "";
    	 fillString = "";
    		 
    	// References above 320 are Korean jamo, and subtracting 320 gives the index into initJamo,
    	// medJamo and finJamo; references below 320 are handled as ordinary text.
    	int fullRef = GKOSKey.gChordToRef[gChord] + offset;
    	int ref = fullRef;
    	if (fullRef > 320)
    	{	ref = fullRef - 320;
   		}
    	
    	// Backspace drops every pending syllable and orphan vowel and returns an empty string,
    	// since gkosChar is blanked and newString stays empty.
    	if (gkosChar.equals("_BS")) {
    		fixOrphanVowel();
    		forgetOldSyllable();
	    	startNewSyllable();
    		gkosChar = "";
        } else 
        	if (gkosChar.equals("_Enter") || gkosChar.equals(" ")) {
    				fixOrphanVowel(); 
    			    	forgetOldSyllable();
    				startNewSyllable();
    				newString = gkosChar;
    			}
    			else{
    			if (fullRef < 320)
    			{
    				fixOrphanVowel(); 
    				forgetOldSyllable();
    		    	startNewSyllable();
    				// fixOrphanVowel has just cleared both prefixes, so only gkosChar is emitted.
    				newString = wipeString + fillString + gkosChar;
    			}
				else if (gkosChar.equals("⇨")){
					fixOrphanVowel(); 
					
					forgetOldSyllable();
					startNewSyllable();
					newString = wipeString + fillString;
					
				} else{
					
				jamoCounter = jamoCounter + 1;
    	switch (jamoCounter)
    	{
    		// First jamo: a consonant starts a syllable, while a vowel may attach to the final
    		// consonant of the previous syllable or stand alone.
    		case 1:	
    			JamoChar1ref = ref;
     			JamoChar1 = GKOSKey.initJamo[ref];
      			JamoChar2 = 0x1161;
       			JamoChar3 = 0x11A7;
    			wipeString = "";
    			newString = gkosChar;
				
    			// A leading consonant has an index of 0 to 18 above 0x1100; the shown character is
    			// re-read from the Korean half of GKOSChars.
    			if (JamoChar1 - 0x1100 >= 0 && JamoChar1 - 0x1100 < 19)	
    				{	gkosChar = GKOSKey.GKOSChars[ref + 320];
    					newString = gkosChar;
    					wipeString = "";
    			    if (prevMedJamoChar1 > 0x1160)	
    			    	{	// orphan vowel joined to the silent leading consonant (initial index 11)
    			    		fillString = String.valueOf( (char) (0xAC00 
			            		+ ((prevMedJamoChar1 - 0x1161 + 231) * 28)));
    			    		// The lone vowel is erased and rewritten as a full syllable: 231 is 11
    			    		// * 21, so for vowel index 0 fillString is 0xAC00 + 231 * 28 = 0xC544.
    			    		wipeString = "<";
    			    		prevMedJamoChar1 = 0x1160;
    			    	}
    				// After this consonant, the next chord's entries become compound vowels.
    				showVowelLayout();
    				}
   				else
    			if (GKOSKey.medJamo[ref] - 0x1161 >= 0 && GKOSKey.medJamo[ref] - 0x1161 < 21)	
    				{	    				
    					// previousSyllable is 0 once forgotten and any composed syllable is at
    					// least 0xAC00, so this tests for a pending syllable closed by a final
    					// consonant, which becomes this vowel's leading consonant.
    					if (previousSyllable >= 0xa000 && prevJamoChar3ref < 64)
    					{	JamoChar1 = GKOSKey.initJamo[prevJamoChar3ref];
							JamoChar2 = GKOSKey.medJamo[ref];
							
							// The previous syllable is rebuilt with final index 0 and, after one
							// '<' erases it, written before the new syllable; jamoCounter 2 lets
							// the next chord add a final.
							codePoint = ( (prevJamoChar1 - 0x1100) * 21 
					    			+ (prevJamoChar2 - 0x1161)) * 28 + 0xAC00;
							
					    	codePoint2 = ((JamoChar1 - 0x1100) * 21 
					    			+ (JamoChar2  - 0x1161)) * 28 + 0xAC00;
					    	
					 		newString = String.valueOf((char) codePoint) + String.valueOf((char) codePoint2) ;
    					    wipeString = "<";
    						forgetOldSyllable();						
    						jamoCounter = 2;
					 		}
    					else {
    						// A vowel with nothing to join is emitted alone and kept in
    						// prevMedJamoChar1, so a following consonant can fill it.
    						fixOrphanVowel();
    						forgetOldSyllable();
							newString = gkosChar;
    	    				jamoCounter = 0;
		    				prevMedJamoChar1 = GKOSKey.medJamo[ref];
    					}
        			 }
 				else
    			{
    					// Neither consonant nor vowel: pass it through and reset.
    					newString = gkosChar;
    	    			jamoCounter = 0;
    	    			wipeString = "";
    				forgetOldSyllable();
    				startNewSyllable();
    			}
    			break;
       		case 2:
    			// A vowel here is composed with final index 0 and replaces the lone consonant
    			// through '<'.
    			JamoChar2ref = ref;
    			JamoChar2 = GKOSKey.medJamo[ref];
    			if (JamoChar2 - 0x1161 >= 0 && JamoChar2 - 0x1161 < 21)	
        			{	JamoChar3 = 0x11A7;
        				prevJamoChar3ref = 0;
        				previousSyllable = 0;
        				
    					// Unicode Hangul composition 0xAC00 + (L * 21 + V) * 28 + T; for L = 2, V
    					// = 4, T = 0 this is 0xAC00 + 46 * 28 = 0xB108.
    					codePoint = ( (JamoChar1  - 0x1100) * 21 
    							+ (JamoChar2  - 0x1161)) * 28 + (JamoChar3  - 0x11A7) + 0xAC00;
    					
    					newString = String.valueOf( (char) codePoint);
    						wipeString = "<";
					}
        			else
        			{
        				// Not a vowel: close the syllable and, if the chord is a leading
        				// consonant, start a new one at count 1.
        				newString = gkosChar;
       					forgetOldSyllable();	
       					startNewSyllable();
        				jamoCounter = 0;
        				if (GKOSKey.initJamo[ref] - 0x1100 >= 0 && GKOSKey.initJamo[ref] - 0x1100 < 19)	
        				{	newString = gkosChar;
        					jamoCounter = 1;
        					JamoChar1 = GKOSKey.initJamo[ref];
        				}
        			}
    			// The mixed layout is restored on both branches, undoing the vowel layout set in
    			// case 1.
    			showMixedLayout();
    			break;
    		case 3:
    			// After a vowel, a final consonant closes the syllable, a vowel may merge into a
    			// compound vowel, and anything else starts a new syllable.
    			JamoChar3ref = ref;
    			JamoChar3 = GKOSKey.finJamo[ref];
    		    	        			
    			if (JamoChar3 - 0x11A7 >= 0 && JamoChar3 - 0x11A7 < 28)	
    			{	
    					codePoint = ( (JamoChar1  - 0x1100) * 21 
    							+ (JamoChar2  - 0x1161)) * 28 + (JamoChar3  - 0x11A7) + 0xAC00;
    					newString = String.valueOf( (char) codePoint);
				    	// The closed syllable is saved in the prev fields so a following vowel can
				    	// take back its final consonant.
				    	jamoCounter = 0;
					 	prevJamoChar1 = JamoChar1;
			            prevJamoChar2 = JamoChar2;
			            prevJamoChar3 = JamoChar3;
			            prevJamoChar3ref = JamoChar3ref;
					 	previousSyllable = codePoint;
						wipeString = "<";
					} 
    			else
    				if (GKOSKey.medJamo[JamoChar3ref] - 0x1161 >= 0 && GKOSKey.medJamo[JamoChar3ref] - 0x1161 < 21)	
    				{	    					

    					// Each test maps the current vowel plus the new vowel to one compound, for
    					// example 0x1169 with 0x1161 gives 0x116A; the last two extend an already
    					// merged compound with 0x1175.
    					boolean comboVowel = false;
    					if (JamoChar2 == 0x1161 && GKOSKey.medJamo[JamoChar3ref] == 0x1175)		
        					{JamoChar2 = 0x1162;JamoChar3 = 0x11A7; comboVowel = true;}
    					if (JamoChar2 == 0x1163 && GKOSKey.medJamo[JamoChar3ref] == 0x1175)		
        					{JamoChar2 = 0x1164;JamoChar3 = 0x11A7; comboVowel = true;}
    					if (JamoChar2 == 0x1165 && GKOSKey.medJamo[JamoChar3ref] == 0x1175)		
        					{JamoChar2 = 0x1166;JamoChar3 = 0x11A7; comboVowel = true;}
    					if (JamoChar2 == 0x1167 && GKOSKey.medJamo[JamoChar3ref] == 0x1175)		
    						{JamoChar2 = 0x1168;JamoChar3 = 0x11A7; comboVowel = true;}
    					if (JamoChar2 == 0x1169 && GKOSKey.medJamo[JamoChar3ref] == 0x1175)		
    						{JamoChar2 = 0x116C;JamoChar3 = 0x11A7; comboVowel = true;}
    					if (JamoChar2 == 0x116E && GKOSKey.medJamo[JamoChar3ref] == 0x1175)		
    						{JamoChar2 = 0x1171;JamoChar3 = 0x11A7; comboVowel = true;}
    					if (JamoChar2 == 0x1173 && GKOSKey.medJamo[JamoChar3ref] == 0x1175)		
						{JamoChar2 = 0x1174;JamoChar3 = 0x11A7; comboVowel = true;}
    					if (JamoChar2 == 0x1169 && GKOSKey.medJamo[JamoChar3ref] == 0x1161)		
    						{JamoChar2 = 0x116A;JamoChar3 = 0x11A7; comboVowel = true;}
    					if (JamoChar2 == 0x1169 && GKOSKey.medJamo[JamoChar3ref] == 0x1162)		
    						{JamoChar2 = 0x116B;JamoChar3 = 0x11A7; comboVowel = true;}
    					if (JamoChar2 == 0x116E && GKOSKey.medJamo[JamoChar3ref] == 0x1165)		
    						{JamoChar2 = 0x116F;JamoChar3 = 0x11A7; comboVowel = true;}
    					if (JamoChar2 == 0x116E && GKOSKey.medJamo[JamoChar3ref] == 0x1166)		
    						{JamoChar2 = 0x1170;JamoChar3 = 0x11A7; comboVowel = true;}
    					if (JamoChar2 == 0x116A && GKOSKey.medJamo[JamoChar3ref] == 0x1175)		
							{JamoChar2 = 0x116B;JamoChar3 = 0x11A7; comboVowel = true;}
    					if (JamoChar2 == 0x116F && GKOSKey.medJamo[JamoChar3ref] == 0x1175)		
							{JamoChar2 = 0x1170;JamoChar3 = 0x11A7; comboVowel = true;}
    					// A merge keeps jamoCounter at 2, so the next chord can still add a final
    					// consonant.
    					if (comboVowel){
    					codePoint = ((JamoChar1 - 0x1100) * 21 
    							+ (JamoChar2 - 0x1161)) * 28 + (JamoChar3 - 0x11A7) + 0xAC00;
							newString = String.valueOf( (char) codePoint);
	    					jamoCounter = 2;
	    					wipeString = "<";
    					} else {
    						// No merge: the vowel is output alone and kept as an orphan for the
    						// next consonant to fill.
    						newString = gkosChar;
        					jamoCounter = 0;
        					wipeString = "";
        					prevMedJamoChar1 = GKOSKey.medJamo[ref];
    						forgetOldSyllable();
        				 	startNewSyllable();
    						// New medial char follows completed syllable ...
    					}
    				}
    				else 
        			{	
        				// Any other chord becomes the leading consonant of a new syllable, output
        				// as its plain character with no erasure.
        				JamoChar1 = GKOSKey.initJamo[JamoChar3ref];
    					JamoChar2 = 0x1161;
    					JamoChar3 = 0x11A7;
    					jamoCounter = 1;
    					newString = GKOSKey.GKOSChars[JamoChar3ref + 320];
    					wipeString = "";
    				}
    			break;
    		// Any other counter value passes the character through and resets.
    		default:
    			newString = gkosChar;
    			jamoCounter = 0;
    			break;
    	}
    			prevCodePoint = codePoint;
    			// Every jamo branch ends here, prefixing the erasures and any filled orphan vowel.
    			newString = wipeString + fillString + newString;
    			}
    }
    return newString;
 }
    
  /**
   * Clears the saved closed syllable so no later vowel can split it.
   */
  private static void forgetOldSyllable() 
    {	prevJamoChar1 = 0x1100;
		prevJamoChar2 = 0x1161;
		prevJamoChar3 = 0x11A7;
	    prevJamoChar3ref = 0;
	    previousSyllable = 0;
    }
 
  /**
   * Resets the syllable in progress to zero-index jamo and restores the mixed layout.
   */
  private static void startNewSyllable()
  {	showMixedLayout();
  	jamoCounter = 0;
  	JamoChar1 = 0x1100;
  	JamoChar2 = 0x1161;
  	JamoChar3 = 0x11A7;
  	
  }
  
  /**
   * Drops the pending lone vowel and clears both prefixes without emitting a filled syllable.
   */
  private static  void fixOrphanVowel()
  {	wipeString = "";
  	fillString = "";
  	prevMedJamoChar1 = 0x1160;
  }
  
  /**
   * Overwrites the shared table so 327, 329 and the other odd slots up to 341, plus 345, 347 and
   * 349, hold compound vowels while 328 to 342 even slots go blank; this holds until
   * showMixedLayout runs.
   */
  private static void showVowelLayout(){
	 vowelLayoutMode = true;  
	 
	 GKOSKey.GKOSChars[	327	] =	"ㅐ" ; 	GKOSKey.GKOSChars[	328	] =	""  ;
	 GKOSKey.GKOSChars[	329	] =	"ㅙ" ; 	GKOSKey.GKOSChars[	330	] =	""  ;
	 GKOSKey.GKOSChars[	331	] =	"ㅔ" ; 	GKOSKey.GKOSChars[	332	] =	""  ;
	 GKOSKey.GKOSChars[	333	] =	"ㅞ" ; 	GKOSKey.GKOSChars[	334	] =	""  ;
	 GKOSKey.GKOSChars[	335	] =	"ㅘ" ; 	GKOSKey.GKOSChars[	336	] =	""  ;
	 GKOSKey.GKOSChars[	337	] =	"ㅚ" ; 	GKOSKey.GKOSChars[	338	] =	""  ;
	 GKOSKey.GKOSChars[	339	] =	"ㅝ" ; 	GKOSKey.GKOSChars[	340	] =	""  ;
	 GKOSKey.GKOSChars[	341	] =	"ㅟ" ; 	GKOSKey.GKOSChars[	342	] =	""  ;
	 GKOSKey.GKOSChars[	345	] =	"ㅒ" ; 	
	 GKOSKey.GKOSChars[	347	] =	"ㅢ" ; 	
	 GKOSKey.GKOSChars[	349	] =	"ㅖ" ; 
  
  }
  
  /**
   * Restores simple vowels at 321 to 326 and consonants at 327 to 349; case 2 and startNewSyllable
   * also call it.
   */
  static void showMixedLayout(){
		 vowelLayoutMode = false;  
		 
		 GKOSKey.GKOSChars[	321	] =	"ㅏ" ; 	GKOSKey.GKOSChars[	322	] =	"ㅡ"  ;
		 GKOSKey.GKOSChars[	323	] =	"ㅓ" ; 	GKOSKey.GKOSChars[	324	] =	"ㅜ"  ;
		 GKOSKey.GKOSChars[	325	] =	"ㅣ" ; 	GKOSKey.GKOSChars[	326	] =	"ㅗ"  ;
		 GKOSKey.GKOSChars[	327	] =	"ㅎ" ; 	GKOSKey.GKOSChars[	328	] =	"ㅋ"  ;
		 GKOSKey.GKOSChars[	329	] =	"ㄱ" ; 	GKOSKey.GKOSChars[	330	] =	"ㄲ"  ;
		 GKOSKey.GKOSChars[	331	] =	"ㄴ" ; 	GKOSKey.GKOSChars[	332	] =	"ㅊ"  ;
		 GKOSKey.GKOSChars[	333	] =	"ㅈ" ; 	GKOSKey.GKOSChars[	334	] =	"ㅉ"  ;
		 GKOSKey.GKOSChars[	335	] =	"ㅇ" ; 	GKOSKey.GKOSChars[	336	] =	"ㅍ"  ;
		 GKOSKey.GKOSChars[	337	] =	"ㅂ" ; 	GKOSKey.GKOSChars[	338	] =	"ㅃ"  ;
		 GKOSKey.GKOSChars[	339	] =	"ㅁ" ; 	GKOSKey.GKOSChars[	340	] =	"ㅌ"  ;
		 GKOSKey.GKOSChars[	341	] =	"ㄷ" ; 	GKOSKey.GKOSChars[	342	] =	"ㄸ"  ;
		 GKOSKey.GKOSChars[	345	] =	"ㅅ" ; 	
		 GKOSKey.GKOSChars[	347	] =	"ㄹ" ; 	
		 GKOSKey.GKOSChars[	349	] =	"ㅆ" ; 
	  
	  }
  
}
