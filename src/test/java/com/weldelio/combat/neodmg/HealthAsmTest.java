/*
 * Checks HealthAsm.referencedOwners, which lists the internal names of classes a class references
 * and leaves out the class itself, and HealthJar.candidates, which lists nearby class names up to
 * a limit.
 */
package com.weldelio.combat.neodmg;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldelio.util.vx.Vb1;
import com.weldelio.util.vx.HealthLedger;
import java.util.List;
import org.junit.jupiter.api.Test;

/** J38/J46: the bytecode and jar scans the health probes walk. */
class HealthAsmTest {
    @Test
    void ownersComeFromTheBytecode() {
        List<String> owners = HealthAsm.referencedOwners(Vb1.class);
        assertTrue(owners.contains("com/weldelio/combat/neodmg/EonDeadMark"));
        assertTrue(owners.contains("com/weldelio/util/vx/HealthLedger"));
        assertFalse(owners.contains("com/weldelio/util/vx/Vb1"));
        // A null class gives an empty list.
        assertTrue(HealthAsm.referencedOwners(null).isEmpty());
    }

    @Test
    void candidatesAreNeighboursWithinTheLimit() {
        List<String> names = HealthJar.candidates(HealthLedger.class, 40);
        // The limit caps the result, and the list is never empty.
        assertTrue(names.size() <= 40 && !names.isEmpty());
        assertFalse(names.contains(HealthLedger.class.getName()));
        // Candidates are dotted class names, never slash paths.
        assertTrue(names.stream().allMatch(n -> !n.contains("/")));
    }
}
