/*
 * Resolves the images and GIFs of a widget layout into cached local files. scanImg sets the
 * provider's size from the layout frame and then walks the layout tree. Each node's element is
 * looked up by eId: gif elements go to parseGif, and image or fullFrame elements go to parseImg.
 * Results fill two maps read later through getPicUri and getGifInfo. Only sources starting with
 * "http" are handled; each is looked up in an on-disk cache under the app cache directory, or else
 * downloaded, processed through BitmapHolder and stored. Cache entries are named by the
 * construction day number followed by an MD5 of the element's identifying fields, and entries more
 * than seven days older than that day are deleted while scanning.
 */
package org.belnofen.widget.provider.view.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.belnofen.widget.provider.BaseProvider;
import org.belnofen.widget.util.HttpUtil;
import org.belnofen.widget.util.LogUtil;
import org.belnofen.widget.util.MD5Util;

public class ImgManage {

    /**
     * These type codes are shared with BitmapHolder and select the cache key fields; GIF frames
     * are processed as IMAGE.
     */
    public static final int FULL_FRAME = 0;
    public static final int IMAGE = 1;
    public static final int GIF = 2;
    /**
     * Appended to the package name to form the authority passed to UxFileProvider.
     */
    public static final String fileProviderTag = ".widget_file_provider";
    private static final String UX_WIDGET_CACHE_IMAGE_PREFIX = "widgetCacheImage";
    private static final String UX_WIDGET_CACHE_GIF_PREFIX = "widgetCacheGif";
    private int widgetId ;
    /**
     * 保存所有Png
     */
    private Map<String, Uri> imgUriMap;
    /**
     * 保存所有gif
     */
    private Map<String, GifInfo> gifUriMap;

    private BaseProvider provider;
    private Context context;

    private int nowTime;

    public ImgManage(Context context , BaseProvider provider,int widgetId) {
        this.context = context;
        this.provider = provider;
        this.widgetId = widgetId;
        // Whole days since the epoch, fixed at construction, so all names written and ages checked
        // by one instance use the same day.
        this.nowTime = (int) (System.currentTimeMillis() / 86400000L);
    }

    public void scanImg(JSONObject view) {
        // The maps are recreated on every scan, so results from an earlier scan are dropped.
        // getPicUri and getGifInfo need scanImg to have run first, because the maps are null
        // before then.
        imgUriMap = new HashMap<String, Uri>();
        gifUriMap = new HashMap<String, GifInfo>();

        if (view == null || view.isEmpty()) {
            return;
        } else {
            JSONObject frame = view.getJSONObject("frame");
            provider.setWidth(frame.getInteger("width"));
            provider.setHeight(frame.getInteger("height"));
            scanViewsImage(view.getJSONArray("layout"), view.getJSONObject("elements"));
        }
    }

    /**
     * 解析图片
     */
    private void scanViewsImage(JSONArray children, JSONObject elements) {
        // Each layout node only references an element by eId, and the element's type picks the
        // handler. A failure is logged and skips that node and its subtree, but later siblings are
        // still scanned.
        for(int i=0;i<children.size();i++) {
            try {
                JSONObject referElement = children.getJSONObject(i);
                String id = referElement.getString("eId");
                JSONObject element = elements.getJSONObject(id);
                if (element != null) {
                    // 处理当前节点
                    String type = element.getString("type");
                    if("gif".equals(type)){
                        GifInfo info = parseGif(id, element);
                        if(info != null){
                            gifUriMap.put(id, info);
                        }
                    }else if ("image".equals(type) || "fullFrame".equals(type)) {
                        Uri uri = parseImg(id, element, !"fullFrame".equals(type) ? IMAGE : FULL_FRAME);
                        if (uri != null) {
                            imgUriMap.put(id, uri);
                        }
                    }
                }
                // 解析子节点
                JSONArray childNodes = referElement.getJSONArray("children");
                if (childNodes != null && !childNodes.isEmpty()) {
                    scanViewsImage(childNodes, elements);
                }
            }catch (Exception e){
                Log.e("[widget_sdk]","解析UI图片失败:"+LogUtil.errorMsg(e));
            }
        }
    }

    /**
     * 解析图片
     */
    public Uri parseImg(String id, JSONObject element, int type) {
        String imgPath;
        // fullFrame reads backgroundImage and images read src. A missing path, or one not starting
        // with "http", gives null, so no Uri is recorded.
        if (type == FULL_FRAME) {
            imgPath = element.getString("backgroundImage");
        } else {
            imgPath = element.getString("src");
        }
        if (imgPath == null) {
            return null;
        }
        if (imgPath.startsWith("http")) {
            // getCacheImg must run before downloadImg, because it also creates the cache directory
            // that downloadImg writes into.
            File imgFile = getCacheImg(context, type, id, element);
            if (imgFile == null) {
                try {
                    imgFile = downloadImg(type, id, imgPath, element);
                } catch (Exception e) {
                    Log.e("[widget_sdk]", "下载图片失败:" + LogUtil.errorMsg(e));
                }
            }
            if (imgFile == null) {
                return null;
            }
            Uri uri = UxFileProvider.getUriForFile(context, context.getPackageName() + fileProviderTag, imgFile);
            return uri;

        } else {
            return null;
        }
    }

    /**
     * 获取磁盘中缓存的图片
     * 同时清理过期图片
     * @param context 上下文
     * @param imgOrGif 类型:background 和 image
     * @param id 当前节点ID
     * @return 文件
     */
    private File getCacheImg(Context context, int imgOrGif, String id, JSONObject element) {
        // Names have the form <day><hash>.png, and the day prefix is cut at the length of today's
        // day string. For example, with nowTime 19800 a file starting 19790 has age 10 > 7 and is
        // deleted. A file aged 7 or less whose remaining name matches imgFileNameOri is returned.
        String nowTimeStr = String.valueOf(nowTime);
        String imgFileNameOri = getImgOrGifFileName(imgOrGif, id, element) + ".png";
        File imgCacheDir = new File(context.getCacheDir() + File.separator + UX_WIDGET_CACHE_IMAGE_PREFIX);

        if (!imgCacheDir.exists() && !imgCacheDir.mkdirs()) {
            return null;
        }
        File[] fileList = imgCacheDir.listFiles();
        if (fileList == null) {
            return null;
        }
        // Anything unexpected in the directory, such as subdirectories, non-png files or names
        // whose prefix does not parse, is deleted. The loop stops at the first match, so files
        // listed after it are not pruned in that call.
        for (File file : fileList) {
            try {
                if (file.isDirectory()) {
                    deleteFir(file);
                } else {
                    String fileName = file.getName();
                    if (!fileName.endsWith(".png")) {
                        deleteFir(file);
                    } else {
                        int stemp = Integer.parseInt(fileName.substring(0, nowTimeStr.length()));
                        String imgFileName = fileName.substring(nowTimeStr.length());
                        if ((nowTime - stemp) > 7) {
                            deleteFir(file);
                        } else if (imgFileName.equals(imgFileNameOri)) {
                            return file;
                        }
                    }
                }
            } catch (Exception e) {
                deleteFir(file);
            }
        }

        return null;
    }

    /**
     * 下载图片
     * @param imgOrGif imgOrGif 类型:background 和 image
     */
    private File downloadImg(int imgOrGif, String id, String url, JSONObject element) throws Exception {
        // The downloaded file is decoded and processed with BitmapHolder for this type, then
        // overwritten in place with the processed PNG. Cached images are therefore already sized
        // and rounded.
        String fileName = nowTime+getImgOrGifFileName(imgOrGif, id, element) + ".png";
        File imgFile = new File(context.getCacheDir() + File.separator + UX_WIDGET_CACHE_IMAGE_PREFIX + File.separator + fileName);
        imgFile.createNewFile();
        if (HttpUtil.download2File(imgFile, url)) {
            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getPath());
            Bitmap output = new BitmapHolder(context,element,provider).execute(imgOrGif,bitmap);
            FileOutputStream fos = new FileOutputStream(imgFile);
            try {
                output.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } else {
            // A failed download leaves no empty file behind, so getCacheImg cannot later return
            // it.
            imgFile.delete();
            imgFile = null;
        }
        return imgFile;
    }

    public GifInfo parseGif(String id, JSONObject element) {
        String src = element.getString("src");
        if (src == null) {
            return null;
        }
        GifInfo gifInfo = null;
        // Only http sources are resolved. Other sources and download exceptions yield null, so the
        // element gets no GifInfo.
        if (src.startsWith("http")) {
            gifInfo = getCacheGif(context, id, element);
            if(gifInfo == null) {
                try {
                    gifInfo = downloadGif(id, src, element);
                } catch (Exception e) {
                    Log.e("[widget_sdk]", "下载gif失败:" + LogUtil.errorMsg(e));
                }
            }
        }
        return gifInfo;
    }

    private GifInfo getCacheGif(Context context, String id, JSONObject element) {
        String nowTimeStr = String.valueOf(nowTime);
        String gifFileNameOri = getImgOrGifFileName(GIF,id,element);
        // GIF entries are directories named <day><hash>, each holding src.gif, numbered frame PNGs
        // and info.json. Plain files here are deleted, and age is checked as in getCacheImg.
        File gifCacheFileDir = new File(context.getCacheDir() + File.separator + UX_WIDGET_CACHE_GIF_PREFIX);

        if (!gifCacheFileDir.exists() && !gifCacheFileDir.mkdirs()) {
            return null;
        }
        File[] fileList = gifCacheFileDir.listFiles();
        if (fileList == null) {
            return null;
        }
        for (File file : fileList) {
            try {
                if (!file.isDirectory()) {
                    deleteFir(file);
                } else {
                    String fileName = file.getName();
                    int stemp = Integer.parseInt(fileName.substring(0, nowTimeStr.length()));
                    String gifFileName = fileName.substring(nowTimeStr.length());
                    if ((nowTime - stemp) > 7) {
                        deleteFir(file);
                    } else if (gifFileName.equals(gifFileNameOri)) {
                        // A matching directory is usable only if it has a readable info.json
                        // giving frameCount and frameRate. Without one, the directory is deleted
                        // and the search goes on.
                        File infoFile = new File(file+File.separator+"info.json");
                        if(infoFile.exists()){
                            try {
                                JSONObject infoJson = JSONObject.parseObject(FileUtil.readStr(infoFile));
                                return GifInfo.readGifInfo(context,file,infoJson.getInteger("frameCount"),infoJson.getInteger("frameRate"));
                            }catch (Exception e){
                                deleteFir(file);
                                Log.w("[widget_sdk]","gif info file read failed:"+e.getMessage());
                            }
                        }else{
                            deleteFir(file);
                            Log.w("[widget_sdk]","gif info file not exist:"+infoFile.getPath());
                        }
                    }
                }
            } catch (Exception e) {
                deleteFir(file);
                Log.w("[widget_sdk]","gif dir read failed:"+e.getMessage());
            }
        }
        return null;
    }

    /**
     * 下载gif
     */
    private GifInfo downloadGif(String id, String url, JSONObject element) throws Exception {
        String fileName = getImgOrGifFileName(GIF, id, element);
        // The directory name repeats the <day><hash> layout that getCacheGif parses.
        File gifFileDir = new File(context.getCacheDir() + File.separator + UX_WIDGET_CACHE_GIF_PREFIX + File.separator + nowTime+fileName);
        File gifFile = new File(gifFileDir + File.separator + "src.gif");
        GifInfo info = null;
        try {
            gifFileDir.mkdirs();
            gifFile.createNewFile();
            if (HttpUtil.download2File(gifFile, url)) {
                GifDecoder decoder = new GifDecoder(new BitmapHolder(context,element,provider));
                if(decoder.decode(gifFile)) {
                    // Frames are saved as 0.png, 1.png and so on, in decode order.
                    for (int i = 0; i < decoder.getFrameCount(); i++) {
                        Bitmap bitmap = decoder.getFrames().get(i);
                        File file = new File(gifFileDir+ File.separator + i+".png");
                        FileUtil.savaBitmap(file,bitmap);
                    }
                    info = GifInfo.readGifInfo(context,gifFileDir,decoder.getFrameCount(),decoder.getFrameRate());
                    // info.json is written last, so a directory left incomplete has no info.json
                    // and is discarded by getCacheGif.
                    FileUtil.writeStr(new File(gifFileDir + File.separator + "info.json"),info.toGifInfo().toJSONString());
                    return info;
                }else{
                    // A GIF that fails to decode has its whole directory removed.
                    deleteFir(gifFileDir);
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            // On an exception only src.gif is removed, and the error is rethrown to parseGif,
            // which logs it.
            deleteFir(gifFile);
            throw new Exception(e);
        }
    }
    /**
     * 删除缓存的文件
     */
    public static void deleteFir(File file) {
        // Children are removed first because File.delete does not remove a non-empty directory;
        // delete results are ignored.
        if (file.isDirectory()) {
            File files[] = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFir(f);
                }
            }
        }
        file.delete();
    }

    private String getImgOrGifFileName(int imgOrGif, String id, JSONObject element) {
        // The hash covers the fields that change the processed output: the background fields for
        // fullFrame, otherwise the source, contentMode and geometry. Moving or resizing an element
        // therefore gives a new cache entry, and widgetId keeps widgets apart.
        if (imgOrGif == FULL_FRAME) {
            String backgroundType = element.getString("backgroundType");
            String backgroundImage = element.getString("backgroundImage");
            return MD5Util.md5(widgetId+ id +backgroundType+backgroundImage);

        } else {
            String contentMode = element.getString("contentMode");
            String src = element.getString("src");
            float x = element.getFloat("x");
            float y = element.getFloat("y");
            float width = element.getFloat("width");
            float height = element.getFloat("height");
            return MD5Util.md5(widgetId + id + contentMode + src + x + y + width + height);
        }

    }

    /**
     * Returns null for ids that had no usable http image in the last scan.
     */
    public Uri getPicUri(String id){
        return imgUriMap.get(id);
    }

    public GifInfo getGifInfo(String id){
        return gifUriMap.get(id);
    }
}
