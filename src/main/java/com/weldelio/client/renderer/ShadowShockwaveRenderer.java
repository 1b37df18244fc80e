/*
 * Draws a short-lived shockwave as colour-only quads, all written to one vertex consumer. It draws
 * two horizontal rings at different heights and radii, a third ring in a pose rotated by 90
 * degrees, and a faint sphere shell. All four shapes grow and fade together, driven by the
 * entity's shock age. Age 1 through 8 maps to a fraction t. The radius grows linearly to shockMaxR
 * with t, and the alpha falls to zero by age 8.
 */
package com.weldelio.client.renderer;

import com.weldelio.entity.ShadowShockwave;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public class ShadowShockwaveRenderer extends EntityRenderer<ShadowShockwave> {
    private static final ResourceLocation TEX = new ResourceLocation("minecraft", "textures/misc/white.png");
    /**
     * Each ring has 40 quads, so each segment spans 9 degrees.
     */
    private static final int SEG = 40;
    public ShadowShockwaveRenderer(EntityRendererProvider.Context ctx){ super(ctx); }
    @Override public ResourceLocation m_5478_(ShadowShockwave e){ return TEX; }

    @Override
    public void m_7392_(ShadowShockwave e, float yaw, float pt, PoseStack pose, MultiBufferSource buf, int light) {
        // Nothing is drawn at age 0 or less or past 8.
        int age = e.shockAge(); if(age<=0 || age>8) return;
        // At age 4, t is 0.5, so the radius is half of shockMaxR and the alpha is 0.5 times 0.75,
        // or 0.375. At age 8 the alpha is 0.
        float t = age/8f;
        float r = e.shockMaxR()*t;
        float alpha = (1f-t)*0.75f;
        VertexConsumer vc = buf.m_6299_(RenderType.m_110502_());
        // m is taken before the push below, so the first two rings and the sphere use the
        // unrotated matrix.
        Matrix4f m = pose.m_85850_().m_252922_();
        // Outer bright ring.
        ring(vc, m, r, 0.02f, 0.75f, 0.35f, 1f, alpha);
        // Inner violet ring.
        ring(vc, m, r*0.72f, 1.10f, 0.55f, 0.20f, 1f, alpha*0.7f);
        // Vertical cross ring.
        pose.m_85836_();
        // The third ring is built in its own local y=0 plane, so this rotation sets its
        // orientation.
        pose.m_252781_(Axis.f_252529_.m_252977_(90f));
        Matrix4f rotated = pose.m_85850_().m_252922_();
        ring(vc, rotated, r*0.85f, 0f, 0.65f, 0.25f, 1f, alpha*0.5f);
        // Popping restores the pose stack's balance; the sphere already uses the saved unrotated
        // m.
        pose.m_85849_();
        // Faint expanding shell.
        sphere(vc, m, r*0.9f, 0.55f, 0.22f, 1f, alpha*0.18f);
    }

    private static void ring(VertexConsumer vc, Matrix4f m, float r, float y, float cr, float cg, float cb, float a){
        // The band width is 6% of the radius with a floor of 0.03. For example, r=5 gives 0.3,
        // while r=0.2 gives 0.012, which is raised to 0.03.
        float w = Math.max(0.03f, r*0.06f);
        for(int i=0;i<SEG;i++){
            // These are the start and end angles of segment i; the last segment ends at 2π and
            // closes the ring.
            float a0=(float)(Math.PI*2*i/SEG), a1=(float)(Math.PI*2*(i+1)/SEG);
            float x0=Mth.m_14089_(a0)*r, z0=Mth.m_14031_(a0)*r;
            float x1=Mth.m_14089_(a1)*r, z1=Mth.m_14031_(a1)*r;
            float i0=Mth.m_14089_(a0)*(r-w), k0=Mth.m_14031_(a0)*(r-w);
            float i1=Mth.m_14089_(a1)*(r-w), k1=Mth.m_14031_(a1)*(r-w);
            // The vertex order runs outer start, outer end, inner end, inner start, going around
            // the quad's edge.
            vc.m_252986_(m,x0,y,z0).m_85950_(cr,cg,cb,a).m_5752_();
            vc.m_252986_(m,x1,y,z1).m_85950_(cr,cg,cb,a).m_5752_();
            vc.m_252986_(m,i1,y,k1).m_85950_(cr,cg,cb,a).m_5752_();
            vc.m_252986_(m,i0,y,k0).m_85950_(cr,cg,cb,a).m_5752_();
        }
    }

    private static void sphere(VertexConsumer vc, Matrix4f m, float r, float cr, float cg, float cb, float a){
        // The sphere is 8 latitude bands by 16 longitude slices, for 128 quads.
        final int rings = 8;
        final int seg = 16;
        for(int i=0;i<rings;i++){
            // Latitude runs from -π/2 at the bottom pole (i=0) up to +π/2 at the top (p1 when
            // i=7).
            float p0 = (float)(Math.PI*i/rings) - (float)Math.PI/2f;
            float p1 = (float)(Math.PI*(i+1)/rings) - (float)Math.PI/2f;
            for(int j=0;j<seg;j++){
                float t0 = (float)(Math.PI*2*j/seg);
                float t1 = (float)(Math.PI*2*(j+1)/seg);
                // These are spherical coordinates: x=cos(lat)·cos(lon)·r, y=sin(lat)·r and
                // z=cos(lat)·sin(lon)·r, taken at the four corners of a cell.
                float x00 = Mth.m_14089_(p0) * Mth.m_14089_(t0) * r, y00 = Mth.m_14031_(p0)*r, z00 = Mth.m_14089_(p0) * Mth.m_14031_(t0)*r;
                float x01 = Mth.m_14089_(p0) * Mth.m_14089_(t1) * r, y01 = Mth.m_14031_(p0)*r, z01 = Mth.m_14089_(p0) * Mth.m_14031_(t1)*r;
                float x10 = Mth.m_14089_(p1) * Mth.m_14089_(t0) * r, y10 = Mth.m_14031_(p1)*r, z10 = Mth.m_14089_(p1) * Mth.m_14031_(t0)*r;
                float x11 = Mth.m_14089_(p1) * Mth.m_14089_(t1) * r, y11 = Mth.m_14031_(p1)*r, z11 = Mth.m_14089_(p1) * Mth.m_14031_(t1)*r;
                vc.m_252986_(m,x00,y00,z00).m_85950_(cr,cg,cb,a).m_5752_();
                vc.m_252986_(m,x01,y01,z01).m_85950_(cr,cg,cb,a).m_5752_();
                vc.m_252986_(m,x11,y11,z11).m_85950_(cr,cg,cb,a).m_5752_();
                vc.m_252986_(m,x10,y10,z10).m_85950_(cr,cg,cb,a).m_5752_();
            }
        }
    }
}
