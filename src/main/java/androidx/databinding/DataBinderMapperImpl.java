package androidx.databinding;

/**
 * The app-level mapper that DataBindingUtil loads by this name: the host's mapper, which brings in
 * the other modules' mappers through collectDependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.example.module_hzd_host.DataBinderMapperImpl());
  }
}
