// Stand-in for Luban's CompressionPredicate (the library is not served): decides per path whether to compress.
package top.zibin.luban;

public interface CompressionPredicate {

    /** True to compress the image at the path, false to hand it back as it is. */
    boolean apply(String path);
}
