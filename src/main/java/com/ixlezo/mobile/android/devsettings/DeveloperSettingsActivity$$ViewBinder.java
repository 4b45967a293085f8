/*
 * Connects the developer settings layout to the activity's fields and handlers. bind looks up each
 * view by id through the given Finder and stores it in the matching field on the activity. It then
 * attaches listeners that forward text edits, long presses, switch toggles and clicks to the
 * activity's methods. unbind nulls the stored fields again. bind has to run before the activity
 * reads any of these fields. The description string passed with each lookup names the field or
 * method that needed that view, for the error raised when a required view is absent.
 */
package com.ixlezo.mobile.android.devsettings;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlezo.mobile.android.R;

/**
 * Typed on T, so the same binder serves DeveloperSettingsActivity and any subclass; the fields and
 * methods it touches are package-visible members of that activity.
 */
public class DeveloperSettingsActivity$$ViewBinder<T extends DeveloperSettingsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object the Finder searches; the activity passes itself through
   * ButterKnife.bind(this). The one local view is reused for each lookup in turn.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each field takes two steps: findRequiredView locates the view, then castView converts it to
    // the field's declared type.
    view = finder.findRequiredView(source, R.id.api_server_input_layout, "field 'mApiServerInputLayout'");
    target.mApiServerInputLayout = finder.castView(view, R.id.api_server_input_layout, "field 'mApiServerInputLayout'");
    // This view both fills a field and gets a text watcher, so its description names the field and
    // the method.
    view = finder.findRequiredView(source, R.id.api_server, "field 'mApiServerField' and method 'setApiServer'");
    target.mApiServerField = finder.castView(view, R.id.api_server, "field 'mApiServerField'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable p0) {
        // Only afterTextChanged forwards, which matches the AFTER_TEXT_CHANGED callback. It also
        // fires for setText calls made by the activity, not only for typing.
        target.setApiServer(p0);
      }

      // beforeTextChanged and onTextChanged exist only because the TextWatcher interface requires
      // them, and they do nothing.
      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }
    });
    // Same find, cast and watch pattern as the API field, forwarding to setCFApiServer.
    view = finder.findRequiredView(source, R.id.cf_api_server_input_layout, "field 'mCFApiServerInputLayout'");
    target.mCFApiServerInputLayout = finder.castView(view, R.id.cf_api_server_input_layout, "field 'mCFApiServerInputLayout'");
    view = finder.findRequiredView(source, R.id.cf_api_server, "field 'mCFApiServer' and method 'setCFApiServer'");
    target.mCFApiServer = finder.castView(view, R.id.cf_api_server, "field 'mCFApiServer'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable p0) {
        target.setCFApiServer(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }
    });
    // Same pattern again; every edit of the search field reaches setSearchServer.
    view = finder.findRequiredView(source, R.id.search_server_input_layout, "field 'mSearchServerInputLayout'");
    target.mSearchServerInputLayout = finder.castView(view, R.id.search_server_input_layout, "field 'mSearchServerInputLayout'");
    view = finder.findRequiredView(source, R.id.search_server, "field 'mSearchServerField' and method 'setSearchServer'");
    target.mSearchServerField = finder.castView(view, R.id.search_server, "field 'mSearchServerField'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable p0) {
        target.setSearchServer(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }
    });
    view = finder.findRequiredView(source, R.id.device_id, "field 'mDeviceId' and method 'copyDeviceId'");
    target.mDeviceId = finder.castView(view, R.id.device_id, "field 'mDeviceId'");
    // A long-click listener returns whether it consumed the event. copyDeviceId's result goes
    // straight back, and because it returns true no ordinary click follows the long press.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.copyDeviceId(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.push_token, "field 'mPushToken' and method 'copyPushToken'");
    target.mPushToken = finder.castView(view, R.id.push_token, "field 'mPushToken'");
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.copyPushToken(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.dev_logging_switch, "field 'mDevLogginSwitch' and method 'devLoggingSwitched'");
    target.mDevLogginSwitch = finder.castView(view, R.id.dev_logging_switch, "field 'mDevLogginSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.devLoggingSwitched(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.view_dev_logging, "field 'mViewDevLogging' and method 'viewDevLogging'");
    target.mViewDevLogging = finder.castView(view, R.id.view_dev_logging, "field 'mViewDevLogging'");
    // DebouncingOnClickListener holds back rapid repeat clicks before calling doClick.
    // viewDevLogging takes no argument, so the clicked view p0 is dropped here.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewDevLogging();
      }
    });
    // From here on, views are looked up only to attach click handlers. No field holds them, so
    // unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.server_dev, "method 'setDevServers'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setDevServers(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.server_staging, "method 'setStagingServers'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setStagingServers(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.server_prod, "method 'setProdServers'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setProdServers(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.camp_user_test, "method 'campUserTest'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.campUserTest(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.review_upsell_reset, "method 'resetUpsell'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resetUpsell(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.whats_new_reset, "method 'resetWhatsNew'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resetWhatsNew(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.notif_test_user, "method 'testUserNotif'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.testUserNotif(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.notif_test_place, "method 'testPlaceNotif'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.testPlaceNotif(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.notif_test_map, "method 'testMapNotif'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.testMapNotif(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.notif_test_stream, "method 'testStreamNotif'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.testStreamNotif(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.notif_test_comment, "method 'testCommentNotif'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.testCommentNotif(p0);
      }
    });
  }

  /**
   * Clears exactly the ten fields that bind assigned. The listeners attached in bind are left on
   * the views.
   */
  @Override public void unbind(T target) {
    target.mApiServerInputLayout = null;
    target.mApiServerField = null;
    target.mCFApiServerInputLayout = null;
    target.mCFApiServer = null;
    target.mSearchServerInputLayout = null;
    target.mSearchServerField = null;
    target.mDeviceId = null;
    target.mPushToken = null;
    target.mDevLogginSwitch = null;
    target.mViewDevLogging = null;
  }
}
