// Stand-in for the data-binding mapper of the lib_ali_login module, which is not part of this app: it
// binds no layout.
package com.torvato.lib_ali_login;

public class DataBinderMapperImpl extends com.torvato.lib_base.DataBinderMapperImpl {
}
