/*
 * Entry activity for the game; all its behaviour comes unchanged from BxActivity.
 */
package com.dalsano.frenchsworld;

import com.cytelor.marmalade.bxcustom.BxActivity;

public class Main extends BxActivity { 
	
}
