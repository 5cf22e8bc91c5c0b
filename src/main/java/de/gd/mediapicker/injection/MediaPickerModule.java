/*
 * Dagger module that binds the two picker interfaces to their default implementations, so
 * injecting either interface supplies DefaultMediaPicker or DefaultMediaPickerController.
 */
package de.gd.mediapicker.injection;

import dagger.Binds;
import dagger.Module;

import de.gd.mediapicker.DefaultMediaPicker;
import de.gd.mediapicker.DefaultMediaPickerController;
import de.gd.mediapicker.interfaces.MediaPicker;
import de.gd.mediapicker.interfaces.MediaPickerController;

@Module
public abstract class MediaPickerModule {

    @Binds
    abstract MediaPicker bindImagePicker(DefaultMediaPicker imagePicker);

    @Binds
    abstract MediaPickerController bindImagePickerPresenter(DefaultMediaPickerController presenter);

}
