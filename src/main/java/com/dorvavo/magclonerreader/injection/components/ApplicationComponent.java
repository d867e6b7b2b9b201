/*
 * The Dagger root component, built once by the application: it supplies the context, injects the
 * custom-download popup, and plus opens a reader subcomponent that shares its bindings.
 */
package com.dorvavo.magclonerreader.injection.components;

import com.dorvavo.magclonerreader.injection.modules.ApplicationModule;
import com.dorvavo.magclonerreader.injection.modules.ReaderActivityModule;
import com.dorvavo.magclonerreader.reader.custombuild.PopupCustomDownloading;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = ApplicationModule.class)
public interface ApplicationComponent {
	ReaderActivityComponent plus(ReaderActivityModule module);

	void inject(PopupCustomDownloading popup);
}
