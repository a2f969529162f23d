package com.fennolor.cleanerboosterapp;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide module of the application.
 */
public final class CleanerGlideModule extends AppGlideModule
{
}
