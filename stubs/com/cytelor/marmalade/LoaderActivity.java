/* Stand-in for Marmalade's LoaderActivity, the engine's own activity, which is not rebuilt here:
 * it only keeps the running activity and the frame that the game is drawn in. */
package com.cytelor.marmalade;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class LoaderActivity extends Activity {
	public static LoaderActivity m_Activity;
	public FrameLayout m_FrameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_Activity = this;
		m_FrameLayout = new FrameLayout(this);
		setContentView(m_FrameLayout);
	}
}
