/*
 * A Dialog whose constructors only pass their arguments to Dialog, and whose onCreate shows the
 * record_view layout with the same dialog_anim window animation that the other dialogs here use.
 */
package org.vv.classify;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class VoiceDialog extends Dialog {
	protected VoiceDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public VoiceDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public VoiceDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_view);
		getWindow().setWindowAnimations(R.style.dialog_anim);
	}
}
