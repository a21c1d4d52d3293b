/*
 * Fills the svRoot and avBanner fields of CellularSpeeds from a view tree by id and clears them
 * again on unbind. ButterKnife.bind in the activity creates it.
 */
package cz.gartelix.ltecellinfo.MaxSpeed;

import android.view.View;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;

import cz.gartelix.ltecellinfo.R;

public class CellularSpeeds_ViewBinding implements Unbinder {
  private CellularSpeeds target;

  public CellularSpeeds_ViewBinding(CellularSpeeds target, View source) {
    this.target = target;

    target.svRoot = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'svRoot'", ScrollView.class);
    target.avBanner = Utils.findRequiredViewAsType(source, R.id.bannerAdView, "field 'avBanner'", AdView.class);
  }

  @Override
  public void unbind() {
    CellularSpeeds target = this.target;
    // target is nulled before the fields, so a second unbind throws, and the activity's view
    // fields are null afterwards.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.svRoot = null;
    target.avBanner = null;
  }
}
