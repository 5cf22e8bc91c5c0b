/*
 * Base for form fragments: while resumed, the fragment registers itself with an IMainActivity host
 * (onResume registers, onPause unregisters). It provides helpers that find EditTexts by id, either
 * in the fragment's root view or in a given layout, to validate, read and clear them. A failed
 * check shows on the field itself by setting the hint, setting the error text and requesting
 * focus, and the check returns false. The subclass-supplied edittextIds drive the one-time focus
 * listeners, error hiding and reset.
 */
package de.valbenix.radioapp.fragments;

import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.advertisement.AdController;

public abstract class BaseFormFragment extends BaseTypefacedFragment {

    /**
     * Set by subclasses. When it is null, the loops that iterate over the listed fields are
     * skipped.
     */
    protected int[] edittextIds;

    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The instanceof check also covers a null activity and hosts that do not implement the
        // interface.
        if (getActivity() instanceof IMainActivity) {
            ((IMainActivity) getActivity()).registerFormFragment(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof IMainActivity) {
            ((IMainActivity) getActivity()).unregisterFormFragment(this);
        }
    }

    protected Boolean checkObligatoryField(int editTextId, int errorMsgId) {
        ViewGroup group = (ViewGroup) getView();
        return checkObligatoryField(group, editTextId, errorMsgId);
    }

    public Boolean checkObligatoryField(ViewGroup layout, int editTextId, int errorMsgId) {
        EditText editText;
        String input;
        Boolean result;
        // A missing layout or field counts as a failed check.
        if (layout != null) {
            editText = (EditText) layout.findViewById(editTextId);
            if (editText != null) {
                result = true;
                input = editText.getText().toString();
                // The old error is cleared first, so a field that is now filled loses its earlier
                // error.
                editText.setError(null);
                // Whitespace-only input such as "  " counts as empty.
                if (input.trim().isEmpty()) {
                    result = false;
                    editText.setHint(errorMsgId);
                    editText.setError(getResources().getString(errorMsgId));
                    editText.requestFocus();
                }

                return result;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    protected Boolean validateEmail(int editTextId, int errorMsgId) {
        return validateEmail(editTextId, errorMsgId, 0);
    }

    protected Boolean validateEmail(ViewGroup layout, int editTextId, int errorMsgId) {
        return validateEmail(layout, editTextId, errorMsgId, 0);
    }

    protected Boolean validateEmail(int editTextId, int errorMsgId, int obligatoryMsgId) {
        ViewGroup group = (ViewGroup) getView();
        return validateEmail(group, editTextId, errorMsgId, obligatoryMsgId);
    }

    public Boolean validateEmail(ViewGroup layout, int editTextId, int errorMsgId, int obligatoryMsgId) {
        EditText editText;
        String emailAddress;
        Boolean result = true;

        // An obligatoryMsgId of 0 skips the emptiness check; the three-argument overloads pass 0.
        // Otherwise an empty field reports the obligatory message and returns before the format
        // check.
        if (obligatoryMsgId != 0) {
            result = checkObligatoryField(layout, editTextId, obligatoryMsgId);
            if (!result) {
                return result;
            }
        }

        // Unlike checkObligatoryField, the layout and the field are assumed to be present here.
        // With the emptiness check skipped, empty input reaches isValidEmail("") and shows
        // errorMsgId.
        editText = (EditText) layout.findViewById(editTextId);
        emailAddress = getFieldContent(layout, editTextId);

        if (!isValidEmail(emailAddress)) {
            result = false;
            editText.setHint(errorMsgId);
            editText.setError(getResources().getString(errorMsgId));
            editText.requestFocus();
        }
        return result;
    }

    protected String getFieldContent(int editTextId) {
        ViewGroup group = (ViewGroup) getView();
        return getFieldContent(group, editTextId);
    }

    protected String getFieldContent(ViewGroup layout, int editTextId) {
        return ((EditText) layout.findViewById(editTextId)).getText().toString();
    }

    protected void clearEditField(int editTextId) {
        ViewGroup group = (ViewGroup) getView();
        clearEditField(group, editTextId);
    }

    public void clearEditField(ViewGroup layout, int editTextId) {
        EditText tempEditText = (EditText) layout.findViewById(editTextId);
        tempEditText.setText("");
        tempEditText.setHint("");
        tempEditText.setError(null);
    }

    protected void referenceEditTextFields(final View view) {
        // Each listed field gets the listener. The first focus change on any of them clears the
        // bottom ad container and removes the listener from all fields, so this runs once per
        // referenceEditTextFields call.
        setListenersToEditTextFields(view, new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AdController.getInstance().clearBottomContainer();
                setListenersToEditTextFields(view, null);
            }
        });
    }

    private void setListenersToEditTextFields(View view, View.OnFocusChangeListener listener) {
        if (edittextIds != null) {
            for (int editTextId : edittextIds) {
                View fieldView = view.findViewById(editTextId);
                if (fieldView != null) {
                    fieldView.setOnFocusChangeListener(listener);
                }
            }
        }

    }

    public void hideFormErrors() {
        if (edittextIds != null) {
            View view = getView();
            for (int editTextId : edittextIds) {
                // Listed ids with no matching view are skipped. getView() must be non-null
                // whenever ids are set.
                EditText et = (EditText) view.findViewById(editTextId);
                if (et != null) {
                    et.setError(null);
                }
            }
        }
    }

    public void resetEditFields() {
        // Errors are hidden first, then the text is emptied. Unlike clearEditField, hints are left
        // as they are.
        hideFormErrors();
        if (edittextIds != null) {
            View view = getView();
            for (int editTextId : edittextIds) {
                ((EditText) view.findViewById(editTextId)).setText("");
            }
        }
    }

}
