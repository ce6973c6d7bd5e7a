/*
 * Wraps one grid text field together with the number it holds, where 0 means free; the number
 * stays stored while its text is hidden, so a touched field can be revealed and checked.
 */
package com.selvoro.inapp.ape;

import android.widget.TextView;

class GameField {

  protected static final int STATUS_FREE = 0;

  private TextView textView;
  private Integer number;

  protected GameField(TextView textView) {
    this.textView = textView;
    this.number = 0;
  }

  protected void setStatus(int number) {
    this.number = number;
    switch (number) {
      case STATUS_FREE : textView.setText(""); break;
      default          : textView.setText(this.number.toString()); break;
    }
  }

  protected int getStatus() {
    return number;
  }

  protected boolean isStatus(int number) {
    return this.number.intValue() == number;
  }

  /**
   * Clears only the text and keeps number for isStatus and setVisible.
   */
  protected void setInvisible() {
    textView.setText("");
  }

  protected void setVisible() {
    if (number != STATUS_FREE) textView.setText(number.toString());
  }

  protected void reset() {
    number = 0;
    textView.setText("");
  }

}
