/*
 * Builds a GeckoLib item renderer for ZhanlongArmorItem, with its model created from the geometry
 * path passed to the constructor.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.model.ZhanlongItemModel;
import com.weldelio.item.ZhanlongArmorItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class ZhanlongItemRenderer extends GeoItemRenderer<ZhanlongArmorItem> {

    public ZhanlongItemRenderer(String itemGeoPath) {
        super(new ZhanlongItemModel(itemGeoPath));
    }
}
