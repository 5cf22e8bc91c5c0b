/*
 * Names the three feedback pages. The post task maps each one to its own post URL and reply
 * strings.
 */
package de.valbenix.radioapp.network.feedbackwidget;

public enum FeedbackWidgetPostType
{
  BLITZER_PAGE,
  FEEDBACK_PAGE,
  HIT_WUENSCHEN_PAGE;

  private FeedbackWidgetPostType()
  {
  }
}
