/*
 * Assigns the list, scroll view and banner fields of LteSpeeds by looking up their ids in a view
 * tree, and nulls all three on unbind. Each lookup fails if its id is missing or its view has the
 * wrong type.
 */
package cz.gartelix.ltecellinfo.MaxSpeed;

import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;

import cz.gartelix.ltecellinfo.R;

public class LteSpeeds_ViewBinding implements Unbinder {
  private LteSpeeds target;

  public LteSpeeds_ViewBinding(LteSpeeds target, View source) {
    this.target = target;

    target.lvLte = Utils.findRequiredViewAsType(source, R.id.lteList, "field 'lvLte'", ListView.class);
    target.svRoot = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'svRoot'", ScrollView.class);
    target.avBanner = Utils.findRequiredViewAsType(source, R.id.bannerAdView, "field 'avBanner'", AdView.class);
  }

  @Override
  public void unbind() {
    LteSpeeds target = this.target;
    // target is cleared before the fields, so a repeated unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvLte = null;
    target.svRoot = null;
    target.avBanner = null;
  }
}
