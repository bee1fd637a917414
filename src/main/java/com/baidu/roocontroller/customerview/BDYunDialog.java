/*
 * Two-button dialog that reports the choice to an optional listener and then closes. The register
 * button reports true and the cancel button reports false. Touching outside does not dismiss it.
 * The buttons are wired in onCreate, so they exist only once the dialog has been created.
 */
package com.baidu.roocontroller.customerview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.baidu.roocontroller.R;

public class BDYunDialog extends Dialog implements View.OnClickListener {

  private Button regBtn;

  private Button cancelBtn;

  private OnCloseListener listener;

  public BDYunDialog(@NonNull Context context, @Nullable final OnCloseListener listener) {
    super(context);
    this.listener = listener;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_bdyun);
    setCanceledOnTouchOutside(false);
    initView();
  }

  private void initView() {
    regBtn = (Button) findViewById(R.id.button_reg);
    regBtn.setOnClickListener(this);
    cancelBtn = (Button) findViewById(R.id.button_cancel);
    cancelBtn.setOnClickListener(this);
  }

  /**
   * The listener runs before dismiss, so it still sees the dialog showing. Clicks from other view
   * ids are ignored.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.button_reg: {
        if (listener != null) {
          listener.onClick(this, true);
        }
        BDYunDialog.this.dismiss();
        break;
      }
      case R.id.button_cancel: {
        if (listener != null) {
          listener.onClick(this, false);
        }
        BDYunDialog.this.dismiss();
        break;
      }
      default:
        break;
    }
  }

  public interface OnCloseListener {
    void onClick(Dialog dialog, boolean confirm);
  }
}
