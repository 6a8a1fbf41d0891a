package com.zalsaria;

import android.content.Intent;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's service start as the app's targetSdkVersion 19 has it on a device: an implicit
 * service intent is allowed. Robolectric refuses it on every target otherwise. Set for all tests
 * in robolectric.properties.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class HostContextImpl extends ShadowContextImpl {
	/**
	 * An empty body, so no service intent is refused, whether explicit or implicit.
	 */
	@Override
	protected void validateServiceIntent(Intent service) {
	}
}
