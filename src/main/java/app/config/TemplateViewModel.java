/*
 * Holds one public MutableLiveData of TypedPayload for owners of this ViewModel to observe and
 * update.
 */
package app.config;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.makeup.TypedPayload;

public class TemplateViewModel extends ViewModel {
    public final MutableLiveData<TypedPayload> liveData = new MutableLiveData<>();
}
