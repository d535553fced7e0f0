// Stand-in for Luban's OnCompressListener (the library is not served): told on the main thread how a compression goes.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
