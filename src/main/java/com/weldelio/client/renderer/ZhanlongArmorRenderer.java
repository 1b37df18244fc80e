package com.weldelio.client.renderer;

import com.weldelio.client.model.ZhanlongItemModel;
import com.weldelio.item.ZhanlongArmorItem;

import software.bernie.geckolib.renderer.GeoArmorRenderer;

/**
 * GeckoLib armour renderer whose model is built from the given body geo path.
 */
public class ZhanlongArmorRenderer extends GeoArmorRenderer<ZhanlongArmorItem> {

    public ZhanlongArmorRenderer(String bodyGeoPath) {
        super(new ZhanlongItemModel(bodyGeoPath));
    }
}
