package android.databinding;

/**
 * The mapper DataBindingUtil creates by this name. It merges the app module's mapper, which adds
 * its own dependencies (the library adapters) through collectDependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new de.ellefen.app.android.radio.DataBinderMapperImpl());
  }
}
