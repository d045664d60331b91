/*
 * Single-method callback type, so each button's action can be passed as an anonymous class.
 */
package com.beldafen.mobile.client.uis.widgets;

/**
 * Action run when a dialog button is pressed. A null action means the button only closes the
 * dialog.
 */
public interface CustomDialog {
	void OnClick();
}
