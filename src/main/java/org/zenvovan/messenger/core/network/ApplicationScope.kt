package org.zenvovan.messenger.core.network

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/** Qualifier for the application-wide scope. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class ApplicationScope
