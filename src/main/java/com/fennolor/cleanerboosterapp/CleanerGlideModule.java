package com.fennolor.cleanerboosterapp;

import com.a.a.e.a;

/**
 * Glide module of the application.
 */
public final class CleanerGlideModule extends a
{
}
