/*
 * Fills the ten view fields of a ReportAdapter.NOTAMHolder from a NOTAM child row. It runs when
 * the holder's constructor calls ButterKnife.inject. Each field gets the view found under its id
 * and cast to the field's type. Text views, the period container, the expandable text view and
 * both buttons are all required. reset clears each of them again, so inject and reset always cover
 * the same ten fields.
 */
package info.applicate.airportsapp.adapters;

import android.view.View;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;

public class ReportAdapter$NOTAMHolder$$ViewInjector<T extends ReportAdapter.NOTAMHolder> implements ButterKnife.Injector<T> {
  /**
   * Each lookup and cast is done in turn. The first id missing from the source, or a view of the
   * wrong type, stops injection with an error that names that field. Fields assigned before the
   * failure keep their views.
   */
  @Override public void inject(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.notam_report_identifier, "field 'reportIdentifierTextView'");
    target.reportIdentifierTextView = finder.castView(view, R.id.notam_report_identifier, "field 'reportIdentifierTextView'");
    view = finder.findRequiredView(source, R.id.notam_report_from, "field 'reportFromTextView'");
    target.reportFromTextView = finder.castView(view, R.id.notam_report_from, "field 'reportFromTextView'");
    view = finder.findRequiredView(source, R.id.notam_report_to, "field 'reportToTextView'");
    target.reportToTextView = finder.castView(view, R.id.notam_report_to, "field 'reportToTextView'");
    view = finder.findRequiredView(source, R.id.notam_report_period, "field 'reportPeriodTextView'");
    target.reportPeriodTextView = finder.castView(view, R.id.notam_report_period, "field 'reportPeriodTextView'");
    view = finder.findRequiredView(source, R.id.notam_report_limit, "field 'reportLimitTextView'");
    target.reportLimitTextView = finder.castView(view, R.id.notam_report_limit, "field 'reportLimitTextView'");
    view = finder.findRequiredView(source, R.id.container_notam_report_period, "field 'reportPeriodContainer'");
    target.reportPeriodContainer = finder.castView(view, R.id.container_notam_report_period, "field 'reportPeriodContainer'");
    view = finder.findRequiredView(source, R.id.notam_report_text, "field 'reportTextTextView'");
    target.reportTextTextView = finder.castView(view, R.id.notam_report_text, "field 'reportTextTextView'");
    view = finder.findRequiredView(source, R.id.notam_source, "field 'notamSourceTextView'");
    target.notamSourceTextView = finder.castView(view, R.id.notam_source, "field 'notamSourceTextView'");
    view = finder.findRequiredView(source, R.id.show_more_less, "field 'notamShowMoreBtn'");
    target.notamShowMoreBtn = finder.castView(view, R.id.show_more_less, "field 'notamShowMoreBtn'");
    view = finder.findRequiredView(source, R.id.btn_decode_snowtam, "field 'snowtamDecodeBtn'");
    target.snowtamDecodeBtn = finder.castView(view, R.id.btn_decode_snowtam, "field 'snowtamDecodeBtn'");
  }

  /**
   * Nulls the same ten fields that inject assigns, in the same order, which drops the holder's
   * references to the row's views.
   */
  @Override public void reset(T target) {
    target.reportIdentifierTextView = null;
    target.reportFromTextView = null;
    target.reportToTextView = null;
    target.reportPeriodTextView = null;
    target.reportLimitTextView = null;
    target.reportPeriodContainer = null;
    target.reportTextTextView = null;
    target.notamSourceTextView = null;
    target.notamShowMoreBtn = null;
    target.snowtamDecodeBtn = null;
  }
}
