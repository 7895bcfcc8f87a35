// Stand-in for the data-binding mapper of the module_splash module, which is not part of this app: it
// binds no layout.
package com.torvato.module_splash;

public class DataBinderMapperImpl extends com.torvato.lib_base.DataBinderMapperImpl {
}
