package com.velvivel.listener;

/**
 * 
 * ClassName    : IAlertDialogListener   
 * ClassDefine  : dialog button listener interface
 */
public interface IAlertDialogListener {
	/**
	 * One callback for each of the three dialog buttons.
	 */
	void onPositiveButtonClicked();
	void onNeutralButtonClicked();
	void onNegativeButtonClicked();
}
