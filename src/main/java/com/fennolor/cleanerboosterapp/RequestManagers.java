package com.fennolor.cleanerboosterapp;

import android.content.Context;
import android.support.v4.app.i;

import com.a.a.e_2;

/**
 * Returns the {@link GlideRequests} request manager for a given context.
 */
public final class RequestManagers
{

    /**
     * The cast holds only if the library is set up to create GlideRequests as its request manager.
     */
    public static GlideRequests getRequestManager(Context context)
    {
        return (GlideRequests)e_2.b(context);
    }

    public static GlideRequests getRequestManager(i context)
    {
        return (GlideRequests)e_2.a(context);
    }
}
