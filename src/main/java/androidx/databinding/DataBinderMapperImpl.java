package androidx.databinding;

/**
 * The app's merged data-binding mapper, which DataBindingUtil loads by this name: the app module's
 * mapper is its only one.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.project.gugu.music.DataBinderMapperImpl());
  }
}
