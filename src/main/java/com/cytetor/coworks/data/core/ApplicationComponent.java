package com.cytetor.coworks.data.core;

import com.cytetor.coworks.ui.activities.BaseActivity;
import com.cytetor.coworks.ui.activities.KisiActivity;
import com.cytetor.coworks.ui.activities.SwitcherActivity;
import com.cytetor.coworks.ui.fragments.BaseFragment;
import com.cytetor.coworks.ui.fragments.bookings.BookingRVHolder;
import com.cytetor.coworks.util.services.MyFirebaseMessageService;

import javax.inject.Singleton;

import dagger.Component;

/**
 * The app's object graph. Built once in BaseApplication.onCreate and asked to fill the injected
 * fields of activities, fragments and the messaging service.
 */
@Singleton
@Component(modules = {ApplicationModule.class, NetworkModule.class, PipelineModule.class})
public interface ApplicationComponent {
    void inject(BaseActivity baseActivity);

    void inject(SwitcherActivity switcherActivity);

    void inject(KisiActivity kisiActivity);

    void inject(BaseFragment baseFragment);

    void inject(BookingRVHolder holder);

    void inject(MyFirebaseMessageService myFirebaseMessageService);
}
