/*
 * Lets a platform PreferenceActivity use the support library's action bar and widgets by routing
 * content, menu, title and lifecycle calls to an AppCompatDelegate. Subclasses call the usual
 * Activity methods, and the overrides forward each one to a single delegate that is created on
 * first use and kept for the activity's life.
 */
package com.tordenia.streaks.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class DelegatingPreferenceActivity extends PreferenceActivity
{
    private AppCompatDelegate delegate;

    /**
     * Creates the delegate lazily on first call, so every forwarded method shares one instance;
     * the null second argument means no AppCompatCallback is supplied.
     */
    private AppCompatDelegate getDelegate() 
    {
        if (delegate == null) 
        {
            delegate = AppCompatDelegate.create(this, null);
        }

        return delegate;
    }

    public ActionBar getSupportActionBar()
    {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params)
    {
        getDelegate().addContentView(view, params);
    }

    @Override
    public MenuInflater getMenuInflater()
    {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void invalidateOptionsMenu()
    {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) 
    {
        super.onConfigurationChanged(configuration);
        getDelegate().onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The view factory is installed and the delegate created before super.onCreate, because
        // the delegate's inflation hooks only take effect if set before any view is inflated.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() 
    {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onStop() 
    {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) 
    {
        // Copies the title to the delegate so the support action bar shows the same text as the
        // platform title.
        super.onTitleChanged(title, color);
        getDelegate().setTitle(title);
    }

    @Override
    public void setContentView(int resId)
    {
        getDelegate().setContentView(resId);
    }

    @Override
    public void setContentView(View view)
    {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) 
    {
        getDelegate().setContentView(view, params);
    }
}
