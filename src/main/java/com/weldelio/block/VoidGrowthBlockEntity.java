/*
 * Grows a branching structure of blocks upward from this block entity, using a queue of strands.
 * The first server tick seeds one vertical trunk strand. After that, every GROW_EVERY ticks one
 * strand is taken from the queue, its tip moves one unit along its heading, a block is placed
 * there, and the strand or its successors are queued again. Trunks split into fork pairs, spent
 * forks become short vertical stems, and at MAX_DEPTH strands become vertical tails. The queue and
 * counters are saved and reloaded, and a static pupil list shared by every instance keeps pupil
 * blocks apart.
 */
package com.weldelio.block;

import com.weldelio.registry.ModBlocks;
import com.weldelio.util.EonLog;

import java.util.ArrayDeque;
import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class VoidGrowthBlockEntity extends BlockEntity {
    public static final String EONM286="EONM286GROW";
    /**
     * Ticks between growth steps. cooldown counts up to this value and resets to 0, so only one
     * strand advances per GROW_EVERY calls to tick.
     */
    public static final int GROW_EVERY=4;
    public static final int STEM_MIN=4,STEM_MAX=6,FORK_MIN=3,FORK_MAX=4,NODE_CAP=220;
    public static final int MAX_DEPTH=3,TOTAL_CAP=16;
    /**
     * FORK_OUT is the tilt in degrees of each new branch away from its parent. Depths above 2 roll
     * PUPIL_CHANCE for a pupil, while depths 0 to 2 roll 0.08.
     */
    public static final double FORK_IN=30.0,FORK_OUT=45.0,PUPIL_CHANCE=0.06;
    // One growing strand: tip position, heading, blocks still to place and branch depth
    private static final class Seg{Vec3 pos;Vec3 dir;int left;int depth;boolean fork;boolean tail;int cap;Seg(Vec3 p,Vec3 d,int l,int dp,boolean f){pos=p;dir=d;left=l;depth=dp;fork=f;tail=false;cap=0;}}
    /**
     * Strands are handled first in, first out: tick takes the head and appends continuations at
     * the tail, so every live strand advances in turn.
     */
    private final ArrayDeque<Seg> queue=new ArrayDeque<>();
    private int cooldown=0;
    /**
     * Counts only blocks actually set by place; once it reaches NODE_CAP, no more strands are
     * taken.
     */
    private int placed=0;
    private boolean seeded=false;
    /**
     * Integer.MIN_VALUE until seeding sets it to this block's Y; while unset, the height check in
     * tick is skipped.
     */
    private int baseY=Integer.MIN_VALUE;
    /**
     * Height above baseY at which growth ends; seeding replaces it with 24 plus a random 0 to 4.
     */
    private int softTop=23;
    private boolean finished=false;
    public VoidGrowthBlockEntity(BlockPos pos,BlockState st){super(ModBlocks.GROWTH_BE.get(),pos,st);}
    // The queue and counters go with the chunk, so a reload carries on growing where it stopped
    @Override public void m_142466_(CompoundTag t){
        super.m_142466_(t);
        cooldown=t.m_128451_("cooldown");placed=t.m_128451_("placed");seeded=t.m_128471_("seeded");baseY=t.m_128451_("baseY");softTop=t.m_128451_("softTop");finished=t.m_128471_("finished");
        // Clearing first keeps a reload from appending to strands already held.
        queue.clear();ListTag l=t.m_128437_("queue",10);
        // tail and cap are set after construction because the constructor resets them to false and
        // 0.
        for(int i=0;i<l.size();i++){CompoundTag c=l.m_128728_(i);Seg s=new Seg(new Vec3(c.m_128459_("px"),c.m_128459_("py"),c.m_128459_("pz")),new Vec3(c.m_128459_("dx"),c.m_128459_("dy"),c.m_128459_("dz")),c.m_128451_("left"),c.m_128451_("depth"),c.m_128471_("fork"));s.tail=c.m_128471_("tail");s.cap=c.m_128451_("cap");queue.add(s);}
    }
    @Override protected void m_183515_(CompoundTag t){
        super.m_183515_(t);
        t.m_128405_("cooldown",cooldown);t.m_128405_("placed",placed);t.m_128379_("seeded",seeded);t.m_128405_("baseY",baseY);t.m_128405_("softTop",softTop);t.m_128379_("finished",finished);
        ListTag l=new ListTag();
        for(Seg s:queue){CompoundTag c=new CompoundTag();c.m_128347_("px",s.pos.f_82479_);c.m_128347_("py",s.pos.f_82480_);c.m_128347_("pz",s.pos.f_82481_);c.m_128347_("dx",s.dir.f_82479_);c.m_128347_("dy",s.dir.f_82480_);c.m_128347_("dz",s.dir.f_82481_);c.m_128405_("left",s.left);c.m_128405_("depth",s.depth);c.m_128379_("fork",s.fork);c.m_128379_("tail",s.tail);c.m_128405_("cap",s.cap);l.add(c);}
        t.m_128365_("queue",l);
    }
    // Air and fluid blocks can be grown into; other blocks only if they break easily and carry no block entity
    private boolean passable(BlockPos p){
        if(f_58857_==null)return false;
        BlockState s=f_58857_.m_8055_(p);
        if(!s.m_60795_()&&s.m_60819_().m_76178_()){
            // Hardness from 0 up to below 2 qualifies, and a negative hardness is rejected. An
            // exception is logged and the block is treated as blocked.
            try{float h=s.m_60800_(f_58857_,p);return h>=0f&&h<2f&&!s.m_155947_();}catch(Exception e){EonLog.swallow("VoidGrowthBlockEntity#1",e);}
            return false;
        }
        return true;
    }
    /**
     * The largest absolute component picks the axis, with Y winning ties and then X over Z; for
     * example (0.6, 0.6, 0.5) gives Y and (0.7, 0.2, 0.7) gives X.
     */
    private Direction.Axis axisOf(Vec3 d){double ax=Math.abs(d.f_82479_),ay=Math.abs(d.f_82480_),az=Math.abs(d.f_82481_);if(ay>=ax&&ay>=az)return Direction.Axis.Y;return ax>=az?Direction.Axis.X:Direction.Axis.Z;}
    /**
     * Static, so every growth shares it under the lock; entries are pruned only inside
     * pupilNearby.
     */
    private static final ArrayList<BlockPos> PUPILS=new ArrayList<>();
    // Forgets pupils farther than 40 blocks, then reports whether one lies within 8 blocks
    private boolean pupilNearby(BlockPos p){
        synchronized(PUPILS){
            PUPILS.removeIf(q->!q.m_123314_(p,40.0));
            for(BlockPos q:PUPILS)if(q.m_123314_(p,8.0))return true;
        }
        return false;
    }
    private void place(Vec3 at,Vec3 dir,int depth){
        if(f_58857_==null)return;
        // Flooring maps a fractional tip to its containing block, so (2.5, 65.0, -0.5) becomes (2,
        // 65, -1).
        BlockPos p=new BlockPos((int)Math.floor(at.f_82479_),(int)Math.floor(at.f_82480_),(int)Math.floor(at.f_82481_));
        if(!f_58857_.m_46749_(p))return;
        // An occupied block that is not passable is skipped, but tick still counts the step
        // against the strand.
        if(!f_58857_.m_8055_(p).m_60795_()&&!passable(p))return;
        double chance=depth<=2?0.08:PUPIL_CHANCE;
        // The nearness check runs only when the roll succeeds, because the && short-circuits.
        boolean pupil=f_58857_.f_46441_.m_188500_()<chance&&!pupilNearby(p);
        if(pupil)synchronized(PUPILS){PUPILS.add(p.m_7949_());}
        BlockState st=pupil
            ?ModBlocks.PUPIL_PIPE.get().m_49966_().m_61124_(RotatedPillarBlock.f_55923_,axisOf(dir))
            :ModBlocks.VOID_CONDUITWOOD.get().m_49966_().m_61124_(VoidConduitWoodBlock.GROWING,Boolean.FALSE).m_61124_(RotatedPillarBlock.f_55923_,axisOf(dir));
        f_58857_.m_7731_(p,st,3);placed++;
    }
    // Advances one strand every GROW_EVERY ticks: trunk first, then forks that split until MAX_DEPTH, then upward tails
    public void tick(){
        if(f_58857_==null||f_58857_.m_5776_()||finished)return;
        // The seeding tick only queues a vertical trunk of 4 to 6 blocks and returns, so the first
        // block comes GROW_EVERY ticks later.
        if(!seeded){seeded=true;baseY=f_58858_.m_123342_();softTop=24+f_58857_.f_46441_.m_188503_(5);baseY=f_58858_.m_123342_();queue.add(new Seg(Vec3.m_82512_(f_58858_),new Vec3(0,1,0),STEM_MIN+f_58857_.f_46441_.m_188503_(3),0,false));return;}
        cooldown++;
        if(cooldown<GROW_EVERY)return;cooldown=0;
        // Neither condition sets finished, so a capped or emptied growth keeps ticking without
        // effect.
        if(placed>=NODE_CAP||queue.isEmpty())return;
        Seg s=queue.poll();
        Vec3 next=s.pos.m_82549_(s.dir);
        BlockPos np=new BlockPos((int)Math.floor(next.f_82479_),(int)Math.floor(next.f_82480_),(int)Math.floor(next.f_82481_));
        if(!passable(np)){
            // Blocked: forks try to climb instead; if that fails too, turn the strand 45 degrees around the vertical (a vertical strand tilts around X)
            Vec3 nd=s.fork?new Vec3(s.dir.f_82479_,1.0,s.dir.f_82481_).m_82541_():s.dir;
            next=s.pos.m_82549_(nd);
            np=new BlockPos((int)Math.floor(next.f_82479_),(int)Math.floor(next.f_82480_),(int)Math.floor(next.f_82481_));
            // The strand keeps its tip, count and depth and goes to the back of the queue, so it
            // can retry the turned heading later.
            if(!passable(np)){Vec3 turned=rotAxis(s.dir,Math.abs(s.dir.f_82479_)+Math.abs(s.dir.f_82481_)<1e-6?new Vec3(1,0,0):new Vec3(0,1,0),45.0);queue.add(new Seg(s.pos,turned.m_82541_(),s.left,s.depth,s.fork));return;}
            // Only forks reach here: a non-fork's nd is its blocked heading, so the second check
            // fails again.
            s.dir=nd;
        }
        // A positive strand cap overrides softTop. With baseY 64 and softTop 26, a tip at y 90
        // gives dy 26 and finishes the whole growth, not just this strand.
        if(baseY!=Integer.MIN_VALUE){int dy=(int)Math.floor(next.f_82480_)-baseY;int caphere=s.cap>0?s.cap:softTop;if(dy>=caphere){finished=true;return;}}
        place(next,s.dir,s.depth);
        int left=s.left-1;
        if(left>0){Seg n=new Seg(next,s.dir,left,s.depth,s.fork);n.tail=s.tail;queue.add(n);return;}
        // A spent fork continues as a vertical stem, 2 blocks long because forks have depth 1 or
        // more.
        if(s.fork){queue.add(new Seg(next,new Vec3(0,1,0),stemLength(s.depth),s.depth,false));return;}
        // Tail length aims at softTop, clamped to 1 to 6: a tip 20 above baseY with softTop 24
        // gives 4. Each spent tail spawns another, so tails climb until the height check finishes
        // growth.
        if(s.depth>=MAX_DEPTH){int curY=(int)Math.floor(next.f_82480_)-(baseY==Integer.MIN_VALUE?(int)Math.floor(next.f_82480_):baseY);int tail=softTop-curY;int len=Math.max(1,Math.min(6,tail));Seg t=new Seg(next,new Vec3(0,1,0),len,s.depth,false);t.tail=true;queue.add(t);return;}
        double theta=f_58857_.f_46441_.m_188500_()*Math.PI*2;Vec3 perp=new Vec3(Math.cos(theta),0,Math.sin(theta));
        Vec3 axis=s.dir.m_82537_(perp);if(axis.m_82553_()<0.05)axis=new Vec3(1,0,0);
        Vec3 up=s.dir.m_82541_();
        double deg=FORK_OUT;
        // Split into two branches leaning to opposite sides of a random horizontal direction
        for(double sgn:new double[]{1,-1}){
            double a=Math.toRadians(deg);
            // Opposite signs lean the two branches to either side of perp, and the vertical part
            // is floored at 0.35 so branches rise. A vertical parent gives (±0.707·perp, 0.707),
            // already unit length.
            Vec3 nd=new Vec3(up.f_82479_*Math.cos(a)+perp.f_82479_*Math.sin(a)*sgn,Math.max(0.35,up.f_82480_*Math.cos(a)),up.f_82481_*Math.cos(a)+perp.f_82481_*Math.sin(a)*sgn).m_82541_();
            int L=s.depth+1>=MAX_DEPTH?2:FORK_MIN+f_58857_.f_46441_.m_188503_(FORK_MAX-FORK_MIN+1);
            // A child reaching MAX_DEPTH becomes a 4-block tail on the tilted heading; shallower
            // children become forks of FORK_MIN to FORK_MAX blocks.
            if(s.depth+1>=MAX_DEPTH){Seg t=new Seg(next,nd,4,s.depth+1,false);t.tail=true;queue.add(t);}else{queue.add(new Seg(next,nd,L,s.depth+1,true));}
        }
    }
    /**
     * Depth 0 gets 4 to 6 blocks; any deeper stem gets 2.
     */
    private int stemLength(int depth){return depth>=1?2:STEM_MIN+f_58857_.f_46441_.m_188503_(STEM_MAX-STEM_MIN+1);}
    // Rotates v around axis by deg degrees (Rodrigues' formula)
    private static Vec3 rotAxis(Vec3 v,Vec3 axis,double deg){Vec3 k=axis.m_82541_();double r=Math.toRadians(deg);double c=Math.cos(r),s=Math.sin(r);Vec3 kcv=k.m_82537_(v);double kdv=k.m_82526_(v);return new Vec3(v.f_82479_*c+kcv.f_82479_*s+k.f_82479_*kdv*(1-c),v.f_82480_*c+kcv.f_82480_*s+k.f_82480_*kdv*(1-c),v.f_82481_*c+kcv.f_82481_*s+k.f_82481_*kdv*(1-c));}
}
