package org.sollerel.BelraRo.live

import org.sollerel.BelraRo.info.FixProcessor

// The live traffic registry of the flight model (FixProcessor.liveUpdater), as the FLARM name continuations name it
internal val FixProcessor.live: FlarmRegistry
    get() = liveUpdater
