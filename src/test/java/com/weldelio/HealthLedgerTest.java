/*
 * Checks the mod's ledger health, which HealthLedger keeps per entity id apart from the entity's
 * own health. Covers true damage dealt by command, a guarded mob that refuses death while its
 * ledger holds health, the timed dead mark and the dynamic damage cap. Beings made here are
 * claimed by their first tick. Tests that leave a being behind empty its ledger and tick so it is
 * removed from the shared world.
 */
package com.weldelio;

import static com.weldelio.Host.level;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldelio.combat.DynamicDamageCap;
import com.weldelio.combat.neodmg.EonDeadMark;
import com.weldelio.entity.EonNothingBeing;
import com.weldelio.entity.EonNothingReg;
import com.weldelio.util.EonEntityScan;
import com.weldelio.util.vx.Vt5;
import com.weldelio.util.vx.HealthLedger;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/** J37-J39: true damage, the health ledger with its guarded mobs, the dynamic damage cap. */
class HealthLedgerTest {
    static { level(); } // the host fills the registries before any test reads them

    /** A fresh Nothing Being at (x, 64, 0), ticked once so its ledger is claimed. */
    private static EonNothingBeing being(double x) {
        EonNothingBeing b = EonNothingReg.type().m_20615_(level());
        b.m_7678_(x, 64, 0, 0, 0);
        level().m_7967_(b);
        // The single tick claims the ledger entry that HealthLedger.hp reads in the tests.
        Host.MAIN.tick();
        return b;
    }

    @Test
    void trueDamageLowersTheLedgerOfTestSubject2() {
        assertTrue(Host.type("/eon test2").contains("测试生物二号已生成"));
        String sel = "@e[type=echo_of_nothingness:eon_test_subject2,limit=1]";
        // Test subject two starts with a full 1000 ledger; 10 true damage leaves 990/1000 while
        // both seal checks stay ok.
        assertTrue(Host.type("/eon hp " + sel).contains("ledger=1000.0/1000.0"));
        Host.type("/eon true " + sel + " 10");
        assertTrue(Host.type("/eon hp " + sel).contains("ledger=990.0/1000.0"));
        assertTrue(Host.type("/eon ledger " + sel).contains("seal(hp)=ok/ok"));
    }

    @Test
    void trueDamageLowersTheLedgerOfTheNothingBeing() {
        EonNothingBeing b = being(16);
        float before = HealthLedger.hp(b.m_20148_());
        Host.type("/eon true @e[type=echo_of_nothingness:nothing_being,limit=1] 90");
        assertEquals(before - 90f, HealthLedger.hp(b.m_20148_()), 0.01f);
        // Emptying the ledger and ticking 40 times lets this being be removed so it does not
        // linger in the shared world.
        HealthLedger.setDirect(b.m_20148_(), 0f);
        Host.ticks(40);
    }

    @Test
    void ledgerMobRefusesDeathUntilItsLedgerIsEmpty() {
        EonNothingBeing b = being(0);
        assertEquals(2000f, HealthLedger.hp(b.m_20148_()));
        b.m_21153_(1900f); // external loss: scaled by 0.2
        // Setting health from 2000 to 1900 is a loss of 100; scaled by 0.2 that is 20, so the
        // ledger reads 2000 - 20 = 1980.
        assertEquals(1980f, HealthLedger.hp(b.m_20148_()));
        b.m_6074_();
        b.m_142687_(Entity.RemovalReason.KILLED);
        // Neither the kill call nor removal with KILLED takes effect while the ledger still holds
        // health.
        assertFalse(b.m_213877_());
        b.ledgerHeal(10f);
        // Healing 10 through the ledger moves 1980 to 1990.
        assertEquals(1990f, HealthLedger.hp(b.m_20148_()));
        HealthLedger.setDirect(b.m_20148_(), 0f);
        // With the ledger at zero, 40 ticks are enough for the being to be removed.
        for (int i = 0; i < 40; i++) Host.MAIN.tick();
        assertTrue(b.m_213877_());
        assertFalse(HealthLedger.has(b.m_20148_())); // the removal warden dropped the entry
    }

    @Test
    void deadMarkExpires() throws InterruptedException {
        EonNothingBeing b = EonNothingReg.type().m_20615_(level());
        // Marked with value 0 and a lifetime of 2; the 150 ms sleep below is expected to outlast
        // it, so the value then reads null.
        EonDeadMark.mark(b, 0f, 2);
        assertEquals(0f, EonDeadMark.value(b.m_20148_()));
        Thread.sleep(150);
        assertNull(EonDeadMark.value(b.m_20148_()));
    }

    @Test
    void damageCapTrimsAHitToTheTierQuota() {
        LivingEntity le = null;
        // Takes the first mod entity type whose probe is living and has cap parameters, so the
        // test follows whichever tier exists.
        for (EntityType<?> t : EonEntityScan.eonOurTypes()) {
            if (EonEntityScan.eonProbe(level(), t, "test") instanceof LivingEntity l && DynamicDamageCap.paramsOf(l) != null) { le = l; break; }
        }
        assertNotNull(le);
        le.m_7678_(8, 64, 8, 0, 0);
        level().m_7967_(le);
        Host.MAIN.tick();
        // The quota is max health times the tier fraction; with a max of 100 and a fraction of
        // 0.25 the quota is 25 and health may not fall below 75.
        float max = le.m_21233_(), quota = max * DynamicDamageCap.paramsOf(le).fraction;
        // Asking to drop to 0 in one hit is trimmed to max - quota.
        assertEquals(max - quota, Vt5.capIncomingHealth(le, 0f), 0.01f);
        // Even a 100000-point hit only takes health down to the same max - quota floor.
        le.m_6469_(le.m_269291_().m_269341_(), 100000f);
        assertEquals(max - quota, le.m_21223_(), 0.01f);
        Vt5.noteActualDrop(le, quota); // already counted by the hurt event
        Host.MAIN.tick();
        // After the drop is noted and a tick passes, health must not fall any further.
        assertEquals(max - quota, le.m_21223_(), 0.01f);
    }
}
