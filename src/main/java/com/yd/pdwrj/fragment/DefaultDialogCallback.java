/*
 * Empty subclass of MessageDialog.ConfirmListener that keeps all of its inherited behaviour.
 */
package com.yd.pdwrj.fragment;

import com.yd.pdwrj.dialog.MessageDialog;

class DefaultDialogCallback extends MessageDialog.ConfirmListener {

}
