package com.zensanix.supervisor;

import permission.fragment.PermissionCallback;

/**
 * Location permission outcome for RegistroActividadesFragment. On grant, actualizarUbicacionTras
 * runs before iniciarActualizacionesUbicacion. Blocked opens app settings.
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
        RegistroActividadesFragment.actualizarUbicacionTras(fragment);
        fragment.iniciarActualizacionesUbicacion();
    }

    @Override
    public void onPermissionDenied() {
        RegistroActividadesFragment.mostrarDialogoPermisoUbicacion(fragment);

    }
}
