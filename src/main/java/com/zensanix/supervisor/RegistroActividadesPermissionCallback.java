/*
 * Holds a RegistroActividadesFragment and forwards each permission outcome to one of its methods.
 * It reads the fragment's context field when opening settings.
 */
package com.zensanix.supervisor;

import permission.fragment.PermissionCallback;

/**
 * Location permission outcome for RegistroActividadesFragment. On grant, actualizarUbicacion
 * runs before actualizarUbicacionOnGoing. Blocked opens app settings.
 */
public class RegistroActividadesPermissionCallback implements PermissionCallback {
    public final RegistroActividadesFragment fragment;

    public RegistroActividadesPermissionCallback(RegistroActividadesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPermissionBlocked() {
        fragment.openAppSettings(fragment.context);
    }

    @Override
    public void onPermissionGranted() {
        fragment.actualizarUbicacion();
        fragment.actualizarUbicacionOnGoing();
    }

    @Override
    public void onPermissionDenied() {
        // Denial does not retry here; whatever mostrarDialogoPermisoUbicacion offers decides
        // whether permission is requested again.
        fragment.mostrarDialogoPermisoUbicacion();

    }
}
