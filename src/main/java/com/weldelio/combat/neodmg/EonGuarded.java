package com.weldelio.combat.neodmg;

/** Living entities whose ledger health is guarded; see HealthLedger.fractionOf. */
public interface EonGuarded {

    /** Share of max health one window may take; a value of 0 or less means the global fraction. */
    default float capFraction() {
        return 0.0F;
    }
}
