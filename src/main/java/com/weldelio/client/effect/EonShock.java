package com.weldelio.client.effect;

import com.weldelio.util.EonDiagLog;
import com.weldelio.util.EonLog;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Client-side shock-wave auras keyed to sound events. Waves live in one static list that spawns
 * append to and renderWave prunes by age; the list holds at most 7 waves.
 */
public final class EonShock {
    private EonShock() {}
    public static final String EONM229_SHOCK="EONM229SHOCK";
    /**
     * When false, nothing spawns and nothing draws, but waves already in the list stay until
     * rendering resumes and their age expires them.
     */
    public static boolean EON_SHOCK_ON = true;
    public static final double EON_LIFE = 3.93;
    public static final float EON_SHELL_SCALE = 0.50f;
    public static final float EON_SHELL_EXP_END = 0.99f;
    public static final float EON_RING_EXP_END  = 0.99f;
    public static final float EON_COLLAPSE_POW  = 1.25f;
    public static final float EON_SHELL_A = 0.130f;
    public static final float EON_SHELL_OUT_A = 0.055f;
    public static final float EON_RING_A  = 0.180f;
    public static final float EON_RING_OUT_A  = 0.065f;
    /**
     * Example: channel 0.6 at alpha 0.13 gives 0.6*0.13*6 = 0.468; anything past 1 is clamped.
     */
    public static final float EONM241_BRIGHT = 6.00f;     // global aura brightness multiplier
    public static final String EONM238_RT = "EONM238RT";
    public static final String EONM238_FADE = "EONM238FADE";
    public static final float EONM238_FADE_EXP = 2.0f;
    public static final float EONM238_FADE_EXTRA = 0.35f;
    // colour channel times alpha times brightness, clamped to 0..1
    private static float eonM(float c, float k){ float v=c*k*EONM241_BRIGHT; if(v<0f)v=0f; if(v>1f)v=1f; return v; }

    private static final ResourceLocation TEX = new ResourceLocation("echo_of_nothingness","textures/entity/eon_trail_white208.png");

    /**
     * Ages are measured with System.nanoTime, so t0 must come from the same clock.
     */
    private static final List<Wave> WAVES = new ArrayList<Wave>();
    private static int eonLogN = 0;

    // Darkling Orb collapse burst (size/life/alpha)
    public static final float EONM244_ORB_RADIUS = 3.6f;
    public static final double EONM244_ORB_LIFE = 0.40;
    public static final float EONM244_ORB_ALPHA = 0.75f;
    public static final String EONM245_BOOST = "EONM245BOOST";


    // dedup so the same explosion doesn't spawn many overlapping auras
    public static void spawnDedup(double x,double y,double z,float radius,float cr,float cg,float cb,double life){
        if(!EON_SHOCK_ON) return;
        long now=System.nanoTime();
        // Only horizontal distance is compared; a wave above or below within 2.5 blocks still
        // counts as a duplicate. A skipped spawn returns before eonTakeBoost, so it does not
        // use up a pending boost.
        for(int i=0;i<WAVES.size();i++){
            Wave w=WAVES.get(i);
            double age=(now-w.t0)/1e9;
            double dx=w.x-x, dz=w.z-z;
            // if another aura started very recently and is near the same area, skip
            if(age<0.60 && dx*dx+dz*dz<2.5*2.5) return;
        }
        // soft pool cap: drop the oldest wave
        if(WAVES.size()>6){ WAVES.remove(0); }
        Wave w2=new Wave();
        w2.x=x; w2.y=y; w2.z=z; w2.radius=radius; w2.cr=cr; w2.cg=cg; w2.cb=cb; w2.t0=now; w2.life=life;
        WAVES.add(w2);
        // apply a pending one-shot boost to the new wave's alpha
        float eonB = eonTakeBoost();
        // Multiplies am, so a boosted default wave has twice its normal alpha.
        if (eonB != 1.0f && !WAVES.isEmpty()) { Wave eonW = WAVES.get(WAVES.size()-1); eonW.am = eonW.am * eonB; }
        log("spawn r="+f229(radius)+" life="+f229(life));
    }

    // one-shot bright burst when Darkling Orb finishes final collapse
    public static void spawnOrbBurst(double x,double y,double z) {
        Wave eonPrev = WAVES.isEmpty() ? null : WAVES.get(WAVES.size()-1);
        spawnDedup(x,y,z,EONM244_ORB_RADIUS,0.60f,0.34f,1.00f,EONM244_ORB_LIFE);
        // adjust the newly added wave using fields already in Wave
        if (!WAVES.isEmpty() && WAVES.get(WAVES.size()-1) != eonPrev) {
            Wave w = WAVES.get(WAVES.size()-1);
            // Overwrites am after spawnDedup, so any pending boost applied there is replaced by
            // this value.
            w.am = EONM244_ORB_ALPHA;
            // A nonzero xEnd overrides the default expansion end for both shell and ring.
            w.xEnd = 0.985f;
        }
    }


    // boost hook: up to two spawns within a short window get a brighter orb-shock
    public static float EONM245_ORB_MUL = 2.00f;
    /**
     * The window uses wall-clock milliseconds, unlike the nanoTime wave ages.
     */
    private static long eonB245Until = 0L;
    private static int  eonB245Left  = 0;

    /** Called when an orb collapse sound plays */
    public static void eonBoostNextWave() {
        // Gives two charges valid for 150 ms; a later call resets both.
        eonB245Until = System.currentTimeMillis() + 150L;
        eonB245Left = 2;
    }

    /** consumes one pending boost: returns the alpha multiplier for this spawn */
    private static float eonTakeBoost() {
        // Consumes one charge only inside the window; expired charges are left but never used.
        if (eonB245Left > 0 && System.currentTimeMillis() <= eonB245Until) {
            eonB245Left--;
            return EONM245_ORB_MUL;
        }
        return 1.0f;
    }

    // Self Time Break: tiny impact ring, not a big field aura
    public static void spawnTiny(double x,double y,double z,float radius,double life,float alphaMul){
        Wave eonPrev=WAVES.isEmpty()?null:WAVES.get(WAVES.size()-1);
        spawnDedup(x,y,z,radius,0.60f,0.34f,1.00f,life);
        // adjust last pushed wave for tiny break feel
        if(!WAVES.isEmpty() && WAVES.get(WAVES.size()-1)!=eonPrev){
            Wave w=WAVES.get(WAVES.size()-1);
            // Replaces am outright, so a boost is not kept for these small rings.
            w.am=alphaMul;
            w.xEnd=0.985f;
        }
    }

    public static void renderWave(PoseStack ps, MultiBufferSource buf, Vec3 cam){
        if(!EON_SHOCK_ON || WAVES.isEmpty()) return;
        long now=System.nanoTime();
        // Walks backwards so remove(i) does not skip the next wave.
        for(int i=WAVES.size()-1;i>=0;i--){
            Wave w=WAVES.get(i);
            double age=(now-w.t0)/1e9;
            // A negative age can only come from a t0 in the future; such waves are dropped too.
            if(age<0.0 || age>w.life){ WAVES.remove(i); continue; }
            float p=(float)(age/w.life); if(p<0f)p=0f; if(p>1f)p=1f;
            float rest=(1f-p);
            // lifetime fade. Expand first, collapse later.
            float fade=(float)Math.pow(rest,2.0);
            // Example at p=0.5: 0.5^2 = 0.25, times (1 - 0.175) gives about 0.206.
            fade*=(1f-0.35f*p);
            // Fades in over the first 5% of life, about 0.2 s for a 3.93 s wave.
            float appear = (p < 0.05f) ? (p / 0.05f) : 1.0f;
            fade *= appear;
            // non-linear phases: quick blast first, smooth collapse after expansion.
            float peakShell=w.radius*EON_SHELL_SCALE;
            // An xEnd of 0.01 or less means "unset" and falls back to the defaults.
            float shellR=phase(peakShell,p,w.xEnd>0.01f?w.xEnd:EON_SHELL_EXP_END);
            float ringR=phase(w.radius,p,w.xEnd>0.01f?w.xEnd:EON_RING_EXP_END);
            // scaled by the wave's own alpha multiplier
            float aShell=EON_SHELL_A*fade*w.am;
            float aOuter=EON_SHELL_OUT_A*fade*w.am;
            float aRing =EON_RING_A*fade*w.am;
            float aRing2=EON_RING_OUT_A*fade*w.am;

            ps.m_85836_();
            // finally guarantees m_85849_ runs after m_85836_ even if drawing throws.
            try{
                // Vertices are built relative to the camera position.
                ps.m_85837_(w.x-cam.f_82479_,w.y-cam.f_82480_,w.z-cam.f_82481_);
                RenderType rt=RenderType.m_110488_(TEX);
                VertexConsumer vc=buf.m_6299_(rt);
                Matrix4f m=ps.m_85850_().m_252922_();
                if(shellR>0.02f){
                    // Inner shell at 70% and outer at 107% of the phase radius, each with its own
                    // alpha.
                    shell(vc,m,shellR*0.70f,1f,eonM(w.cr,aShell),eonM(w.cg,aShell),eonM(w.cb,aShell));
                    shell(vc,m,shellR*1.07f,1f,eonM(w.cr,aOuter),eonM(w.cg,aOuter),eonM(w.cb,aOuter));
                }
                if(ringR>0.04f){
                    ring(vc,m,ringR*1.02f,1f,eonM(w.cr,aRing),eonM(w.cg,aRing),eonM(w.cb,aRing));
                    ring(vc,m,ringR*1.14f,1f,eonM(w.cr,aRing2),eonM(w.cg,aRing2),eonM(w.cb,aRing2));
                }
                if(buf instanceof MultiBufferSource.BufferSource){ ((MultiBufferSource.BufferSource)buf).m_109912_(rt); }
            }finally{
                ps.m_85849_();
            }

            // small sparkles around the ring, spawned outside the pose push/pop
            if(p<0.62f) parts(w,ringR,p);
            log("p="+f229(p)+" shell="+f229(shellR)+" ring="+f229(ringR)+" a="+f229(aShell));
        }
    }

    /**
     * Grows from 0.10 to peak until expEnd, then shrinks to 0. Example with peak 5.5, expEnd 0.99
     * and p 0.495: q=0.5 and ease = 1 - 0.5^2.3, about 0.797, so the radius is about 4.40.
     */
    private static float phase(float peak,float p,float expEnd){
        // The clamp keeps both p/expEnd and (1-expEnd) away from division by zero.
        if(expEnd<0.01f) expEnd=0.01f;
        if(expEnd>0.99f) expEnd=0.99f;
        if(p<expEnd){
            float q=p/expEnd;
            if(q<0f)q=0f;
            float ease=(float)(1.0 - Math.pow(1.0-q,2.3)); // very fast outward bang
            float v=0.10f + (peak-0.10f)*ease;
            if(v<0f)v=0f;
            return v;
        }else{
            float q=(p-expEnd)/(1f-expEnd);
            if(q<0f)q=0f; if(q>1f)q=1f;
            float cl=(float)Math.pow(q,EON_COLLAPSE_POW);
            float v=peak*(1f-cl);
            if(v<0f)v=0f;
            return v;
        }
    }

    /**
     * Runs on every rendered frame while p < 0.62, so the particle count grows with frame rate.
     */
    private static void parts(Wave w,float rad,float p){
        if(Minecraft.m_91087_().f_91073_==null) return;
        int n=6;
        for(int k=0;k<n;k++){
            double th=Math.random()*Math.PI*2.0;
            // acos(2u-1) spreads directions evenly over the sphere; the y offset is then flattened
            // to 75%.
            double ph=Math.acos(2.0*Math.random()-1.0);
            double rr=rad*(0.90+Math.random()*0.20);
            double px=w.x+rr*Math.sin(ph)*Math.cos(th);
            double py=w.y+rr*Math.cos(ph)*0.75;
            double pz=w.z+rr*Math.sin(ph)*Math.sin(th);
            Minecraft.m_91087_().f_91073_.m_7106_(ParticleTypes.f_123771_,px,py,pz,(Math.random()-0.5)*0.04,(Math.random()-0.5)*0.04,(Math.random()-0.5)*0.04);
        }
        if(p<0.12f){ for(int k=0;k<8;k++) Minecraft.m_91087_().f_91073_.m_7106_(ParticleTypes.f_123760_,w.x+(Math.random()-0.5)*1.6,w.y+(Math.random()-0.5)*1.6,w.z+(Math.random()-0.5)*1.6,0,0.02,0); }
    }

    private static void shell(VertexConsumer vc,Matrix4f m,float r,float a,float cr,float cg,float cb){
        // 6 x 18 = 108 cells, each drawn twice, so 216 quads per shell.
        int lat=6, lon=18;
        for(int i=0;i<lat;i++){
            double p0=Math.PI*i/lat, p1=Math.PI*(i+1)/lat;
            for(int j=0;j<lon;j++){
                double t0=Math.PI*2*j/lon, t1=Math.PI*2*(j+1)/lon;
                float[] q0=sph(r,p0,t0), q1=sph(r,p0,t1), q2=sph(r,p1,t1), q3=sph(r,p1,t0);
                // The reversed vertex order makes the back face visible as well.
                quad(vc,m,q0,q1,q2,q3,a,cr,cg,cb); quad(vc,m,q3,q2,q1,q0,a,cr,cg,cb); // both sides, transparent
            }
        }
    }
    private static float[] sph(float r,double phi,double theta){ return new float[]{(float)(r*Math.sin(phi)*Math.cos(theta)),(float)(r*Math.cos(phi)),(float)(r*Math.sin(phi)*Math.sin(theta))}; }

    private static void ring(VertexConsumer vc,Matrix4f m,float r,float a,float cr,float cg,float cb){
        // Band width is 8% of the radius but never under 0.06; r=11 gives 0.88.
        int n=44; float w=Math.max(0.06f,r*0.08f);
        for(int j=0;j<n;j++){
            double t0=Math.PI*2*j/n, t1=Math.PI*2*(j+1)/n;
            float[] i0={(float)(Math.cos(t0)*(r-w)),0,(float)(Math.sin(t0)*(r-w))};
            float[] i1={(float)(Math.cos(t1)*(r-w)),0,(float)(Math.sin(t1)*(r-w))};
            float[] o1={(float)(Math.cos(t1)*r),0,(float)(Math.sin(t1)*r)};
            float[] o0={(float)(Math.cos(t0)*r),0,(float)(Math.sin(t0)*r)};
            quad(vc,m,i0,i1,o1,o0,a,cr,cg,cb); quad(vc,m,o0,o1,i1,i0,a,cr,cg,cb);
        }
    }
    private static void quad(VertexConsumer vc,Matrix4f m,float[] p0,float[] p1,float[] p2,float[] p3,float a,float cr,float cg,float cb){
        vert(vc,m,p0,cr,cg,cb,a,0,0); vert(vc,m,p1,cr,cg,cb,a,1,0); vert(vc,m,p2,cr,cg,cb,a,1,1); vert(vc,m,p3,cr,cg,cb,a,0,1);
    }
    private static void vert(VertexConsumer vc,Matrix4f m,float[] p,float cr,float cg,float cb,float a,float u,float v){
        vc.m_252986_(m,p[0],p[1],p[2]).m_85950_(cr,cg,cb,a).m_7421_(u,v).m_86008_(OverlayTexture.f_118083_).m_85969_(LightTexture.f_173040_).m_5601_(0f,1f,0f).m_5752_();
    }

    private static String f229(double d){try{return String.format(Locale.ROOT,"%.3f",d);}catch(Throwable t){return "?";}}
    private static void log(String s){
        try{
            // Counts every call, enabled or not; after 91 calls nothing more is written.
            if(eonLogN>90) return; eonLogN++;
            if(!EonDiagLog.enabled()) return;
            File f=new File("logs/eon_shock229.log"); File p=f.getParentFile(); if(p!=null&&!p.exists()) p.mkdirs();
            Files.write(f.toPath(),("[shock229] "+s+System.lineSeparator()).getBytes(StandardCharsets.UTF_8),StandardOpenOption.CREATE,StandardOpenOption.APPEND);
        }catch(Exception ignored){ EonLog.swallow("EonShock#1",ignored); }
    }

    private static final class Wave {
        public double x,y,z; public float radius; public float cr,cg,cb;
        public long t0; public double life;
        /**
         * Per-wave alpha multiplier; 1 leaves the constants unchanged.
         */
        public float am = 1.0f;
        /**
         * 0 means use EON_SHELL_EXP_END and EON_RING_EXP_END.
         */
        public float xEnd = 0.0f;
    }
}
