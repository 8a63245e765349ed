package androidx.databinding;

/**
 * The mapper that DataBindingUtil instantiates by this name; it hands on to the app's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new jp.co.welroro.DataBinderMapperImpl());
    }
}
