// Stand-in for the publisher SDK's OnEvaluationDialogClickListener (the publisher SDK is not rebuilt): the rating dialog's answers.
package com.dropbox.mfsdk.myinterface;

public interface OnEvaluationDialogClickListener {
    void onUnopened();

    void onEvaluat(float value);

    void onCancel();
}
