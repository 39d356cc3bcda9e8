// Stand-in for com.qmuiteam:arch's QMUIActivity (not served): an AppCompatActivity whose back
// press goes through the overridable handleBackPressed hook.
package com.qmuiteam.qmui.arch;

import androidx.appcompat.app.AppCompatActivity;

public class QMUIActivity extends AppCompatActivity {

  @Override
  public void onBackPressed() {
    handleBackPressed();
  }

  protected void handleBackPressed() {
    super.onBackPressed();
  }
}
