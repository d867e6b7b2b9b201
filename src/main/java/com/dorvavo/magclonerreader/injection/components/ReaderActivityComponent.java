/*
 * Made through ApplicationComponent.plus with a ReaderActivityModule; it injects a
 * ReadMagazineCustom from that module's bindings and its parent's.
 */
package com.dorvavo.magclonerreader.injection.components;

import com.dorvavo.magclonerreader.injection.modules.ReaderActivityModule;
import com.dorvavo.magclonerreader.reader.activities.ReadMagazineCustom;

import dagger.Subcomponent;

/**
 * The reader screen's dependencies.
 */
@Subcomponent(modules = ReaderActivityModule.class)
public interface ReaderActivityComponent {
	void inject(ReadMagazineCustom activity);
}
