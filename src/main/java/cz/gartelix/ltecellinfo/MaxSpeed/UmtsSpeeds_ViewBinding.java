/*
 * Looks up the two lists, the scroll view and the banner of UmtsSpeeds by id in a view tree and
 * assigns them to its fields, then nulls all four on unbind. A missing id or a view of the wrong
 * type makes the lookup fail.
 */
package cz.gartelix.ltecellinfo.MaxSpeed;

import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;

import cz.gartelix.ltecellinfo.R;

public class UmtsSpeeds_ViewBinding implements Unbinder {
  private UmtsSpeeds target;

  public UmtsSpeeds_ViewBinding(UmtsSpeeds target, View source) {
    this.target = target;

    target.lvHsdpa = Utils.findRequiredViewAsType(source, R.id.hsdpaList, "field 'lvHsdpa'", ListView.class);
    target.lvHsupa = Utils.findRequiredViewAsType(source, R.id.hsupaList, "field 'lvHsupa'", ListView.class);
    target.svRoot = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'svRoot'", ScrollView.class);
    target.avBanner = Utils.findRequiredViewAsType(source, R.id.bannerAdView, "field 'avBanner'", AdView.class);
  }

  @Override
  public void unbind() {
    UmtsSpeeds target = this.target;
    // target is cleared first, so unbinding twice throws. The activity must not use these four
    // fields after unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvHsdpa = null;
    target.lvHsupa = null;
    target.svRoot = null;
    target.avBanner = null;
  }
}
