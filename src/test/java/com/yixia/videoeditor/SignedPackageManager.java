/*
 * A Robolectric shadow of ApplicationPackageManager that gives every installed package a signature
 * whenever the caller asks for signatures, so code reading them gets an array instead of null.
 */
package com.yixia.videoeditor;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.List;

/** The host's package manager: as on a device, installed packages carry their signing certificate. */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class SignedPackageManager extends ShadowApplicationPackageManager {

	@Implementation
	@Override
	public List<PackageInfo> getInstalledPackages(int flags) {
		List<PackageInfo> packages = super.getInstalledPackages(flags);
		for (PackageInfo info : packages) {
			// Packages that already have signatures keep them. The made-up signature is the bytes
			// of the package name, so it stays the same across calls and differs from package to
			// package.
			if ((flags & PackageManager.GET_SIGNATURES) != 0 && info.signatures == null) {
				info.signatures = new Signature[] { new Signature(info.packageName.getBytes()) };
			}
		}
		return packages;
	}
}
