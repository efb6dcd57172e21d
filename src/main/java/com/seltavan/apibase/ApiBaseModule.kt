/*
 * Registers a Koin module with one singleton NetworkConditionsProvider, built by constructor
 * injection.
 */
package com.seltavan.apibase

import org.koin.dsl.module
import org.koin.experimental.builder.create

val apiBaseModule = module {
    single<NetworkConditionsProvider> { create() }
}
