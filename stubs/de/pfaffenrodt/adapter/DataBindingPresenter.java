/*
 * Stand-in for de.pfaffenrodt.adapter (object-adapter for the support RecyclerView, not served).
 * Presenter for a data-binding layout: the holder keeps the layout's binding, the item is set as
 * variableId, and every variable given to bindVariable is set with it on each bind.
 */
package de.pfaffenrodt.adapter;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingPresenter extends Presenter {

    public static class ViewHolder extends BaseViewHolder {

        private final ViewDataBinding binding;

        public ViewHolder(ViewDataBinding binding, Presenter presenter) {
            super(binding.getRoot(), presenter);
            this.binding = binding;
        }

        public ViewDataBinding getBinding() {
            return binding;
        }
    }

    private final int layoutId;
    private final int variableId;
    private final SparseArray<Object> variables = new SparseArray<>();

    public DataBindingPresenter(int layoutId, int variableId) {
        this.layoutId = layoutId;
        this.variableId = variableId;
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    /**
     * Sets variableId to value in every binding this presenter binds from now on.
     */
    public void bindVariable(int variableId, Object value) {
        variables.put(variableId, value);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view, ViewGroup parent) {
        return new ViewHolder(DataBindingUtil.bind(view), this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Object item) {
        ViewDataBinding binding = ((ViewHolder) viewHolder).getBinding();
        for (int i = 0; i < variables.size(); i++) {
            binding.setVariable(variables.keyAt(i), variables.valueAt(i));
        }
        binding.setVariable(variableId, item);
        binding.executePendingBindings();
    }
}
