// Stand-in for Minecraft's com.mojang.blaze3d.vertex.DefaultVertexFormat.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    /**
     * These formats are empty objects with no vertex elements, unlike Minecraft's.
     */
    public static final VertexFormat f_85812_ = new VertexFormat();
    public static final VertexFormat f_85819_ = new VertexFormat();
    public static final VertexFormat f_85820_ = new VertexFormat();
}
