// Android part of the Maven build (run by gmavenplus in generate-sources):
// unpacks the AARs onto the class path, merges their res with the app's res,
// runs Debian's aapt to make R and the resource table, and writes Robolectric's test config.
import java.util.zip.ZipFile
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult

def base = project.basedir
def target = new File(project.build.directory)
def classesDir = new File(project.build.outputDirectory)
def testClassesDir = new File(project.build.testOutputDirectory)
def aarRoot = new File(target, 'aar')
def androidDir = new File(target, 'android')
def rDir = new File(target, 'generated-sources/r')
def props = project.properties
def frameworkRes = props['android.framework.res'] ?: '/usr/share/android-framework-res/framework-res.apk'

aarRoot.mkdirs(); androidDir.mkdirs(); classesDir.mkdirs(); testClassesDir.mkdirs()

// P5: delete what the last build extracted
def extractedList = new File(aarRoot, 'extracted-classes.lst')
if (extractedList.exists()) {
    extractedList.eachLine { if (it) new File(it).delete() }
}
def extracted = []

def unzip = { File zip, File dest, Closure filter ->
    def destPath = dest.canonicalPath
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { e ->
            if (e.directory || !filter(e.name)) return
            def out = new File(dest, e.name)
            if (!out.canonicalPath.startsWith(destPath + File.separator)) throw new IllegalStateException("zip slip: ${e.name}")
            out.parentFile.mkdirs()
            out.withOutputStream { os -> zf.getInputStream(e).withCloseable { os << it } }
            extracted << out.path
        }
    }
}

def classFilter = { String n ->
    !(n.startsWith('META-INF/MANIFEST.MF') || n ==~ /META-INF\/.*\.(SF|RSA|DSA|EC)/ || n.endsWith('module-info.class'))
}

def libs = []   // [package, resDir, groupId]
project.artifacts.findAll { it.type == 'aar' }.sort { it.groupId + ':' + it.artifactId }.each { a ->
    def dir = new File(aarRoot, "${a.groupId}/${a.artifactId}")
    def stamp = new File(dir, '.stamp')
    if (!stamp.exists() || stamp.text != a.file.path) {
        dir.deleteDir(); dir.mkdirs()
        new ZipFile(a.file).withCloseable { zf ->
            zf.entries().each { e ->
                if (e.directory) return
                def out = new File(dir, e.name)
                if (!out.canonicalPath.startsWith(dir.canonicalPath + File.separator)) throw new IllegalStateException("zip slip: ${e.name}")
                out.parentFile.mkdirs()
                out.withOutputStream { os -> zf.getInputStream(e).withCloseable { os << it } }
            }
        }
        stamp.text = a.file.path
    }
    def dest = a.scope == 'test' ? testClassesDir : classesDir
    def jars = []
    if (new File(dir, 'classes.jar').exists()) jars << new File(dir, 'classes.jar')
    jars.addAll(new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') } ?: [])   // P11
    jars.each { unzip(it, dest, classFilter) }
    def manifest = new File(dir, 'AndroidManifest.xml')
    if (manifest.exists() && !(a.scope in ['test', 'runtime'])) {   // runtime: classes only
        def pkg = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(manifest).documentElement.getAttribute('package')
        def res = new File(dir, 'res')
        libs << [pkg, res.isDirectory() && res.list().length > 0 ? res : null, a.groupId + ':' + a.artifactId]
    }
}
extractedList.text = extracted.join('\n')

// The app's res, with the station server's address filled in (a build setting)
def appRes = new File(androidDir, 'app-res')
appRes.deleteDir(); appRes.mkdirs()   // a module may have no res of its own yet
def substitutions = ['${station.base.url}': props['station.base.url'], '${api.base.url}': props['api.base.url']]
def srcRes = new File(base, 'src/main/res')
if (srcRes.isDirectory()) srcRes.eachFileRecurse { f ->
    if (f.directory) return
    def out = new File(appRes, base.toPath().resolve('src/main/res').relativize(f.toPath()).toString())
    out.parentFile.mkdirs()
    if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
        def text = f.getText('UTF-8')
        substitutions.each { k, v -> text = text.replace(k, v ?: '') }
        out.setText(text, 'UTF-8')
    } else {
        out.bytes = f.bytes
    }
}

// Pre-merge of the library res for aapt v1 (P6, P7, P8)
def dbf = DocumentBuilderFactory.newInstance()
def appAttrs = [] as Set
appRes.eachFileRecurse { f ->
    if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
        def doc = dbf.newDocumentBuilder().parse(f)
        def nodes = doc.getElementsByTagName('attr')
        for (int i = 0; i < nodes.length; i++) {
            def n = nodes.item(i)
            if (n.hasAttribute('format') || n.childNodes.length > 0) appAttrs << n.getAttribute('name')
        }
    }
}
def libResRoot = new File(androidDir, 'lib-res')
libResRoot.deleteDir()
def seenAttrs = new HashSet(appAttrs)
def resDirs = []
libs.findAll { it[1] != null }.eachWithIndex { lib, idx ->
    def out = new File(libResRoot, String.format('%02d-%s', idx, lib[2].replace(':', '_')))
    lib[1].eachFileRecurse { f ->
        if (f.directory) return
        def o = new File(out, lib[1].toPath().relativize(f.toPath()).toString())
        o.parentFile.mkdirs()
        if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
            def doc = dbf.newDocumentBuilder().parse(f)
            def root = doc.documentElement
            // P8
            def ids = root.getElementsByTagName('id')
            (0..<ids.length).collect { ids.item(it) }.each { idNode ->
                def item = doc.createElement('item')
                item.setAttribute('type', 'id'); item.setAttribute('name', idNode.getAttribute('name'))
                idNode.parentNode.replaceChild(item, idNode)
            }
            def attrs = root.getElementsByTagName('attr')
            (0..<attrs.length).collect { attrs.item(it) }.each { attr ->
                def name = attr.getAttribute('name')
                def defining = attr.hasAttribute('format') || attr.childNodes.length > 0
                if (name.startsWith('android:')) {   // P7
                    attr.removeAttribute('format')
                    while (attr.firstChild) attr.removeChild(attr.firstChild)
                } else if (defining) {   // P6: first definition wins, the app's before all
                    if (seenAttrs.contains(name)) {
                        if (attr.parentNode == root) root.removeChild(attr)
                        else { attr.removeAttribute('format'); while (attr.firstChild) attr.removeChild(attr.firstChild) }
                    } else seenAttrs << name
                }
            }
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(o))
        } else {
            o.bytes = f.bytes
        }
    }
    // aapt v1 resolves @id/x only once x is declared: declare the library's @+id ids up front
    // (material 1.4 layouts refer to ids declared further down the same file)
    def libIds = [] as TreeSet
    out.eachFileRecurse { f ->
        if (f.name.endsWith('.xml') && !f.parentFile.name.startsWith('values')) {
            (f.getText('UTF-8') =~ /@\+id\/([A-Za-z0-9_.]+)/).each { libIds << it[1] }
        }
    }
    out.eachFileRecurse { f ->
        if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
            (f.getText('UTF-8') =~ /<item\b[^>]*\btype="id"[^>]*>/).each { item ->
                def m = item =~ /\bname="([^"]+)"/
                if (m.find()) libIds.remove(m.group(1))
            }
        }
    }
    if (libIds) {
        def idsFile = new File(out, 'values/zz_declared_ids.xml')
        idsFile.parentFile.mkdirs()
        idsFile.setText('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' +
                libIds.collect { "    <item type=\"id\" name=\"${it}\"/>" }.join('\n') + '\n</resources>\n', 'UTF-8')
    }
    resDirs << out
}

// aapt
rDir.deleteDir(); rDir.mkdirs()
def sourceManifest = new File(base, 'src/main/AndroidManifest.xml')
def appPackage = dbf.newDocumentBuilder().parse(sourceManifest).documentElement.getAttribute('package')
// The merged manifest carries the application id as its package, as Android's build makes it;
// R stays in the manifest's package (--custom-package).
def applicationId = props['android.application.id'] ?: appPackage
def manifestFile = new File(androidDir, 'AndroidManifest.xml')
manifestFile.setText(sourceManifest.getText('UTF-8').replaceFirst(/package="[^"]*"/, "package=\"${applicationId}\""), 'UTF-8')
def extraPackages = ((props['android.extra.r.packages'] ?: '').split(',').collect { it.trim() }.findAll { it } +
        libs.collect { it[0] }).unique() - appPackage
def apk = new File(androidDir, 'resources.ap_')
def assets = new File(base, 'src/main/assets')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', manifestFile.path, '-I', frameworkRes, '--custom-package', appPackage]
if (assets.isDirectory()) cmd += ['-A', assets.path]
cmd += ['-S', appRes.path]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['-J', rDir.path, '-F', apk.path]
if (extraPackages) cmd += ['--extra-packages', extraPackages.join(':')]
new File(androidDir, 'aapt-command.txt').text = cmd.join(' ')
def proc = cmd.execute()
def aaptOut = new StringBuffer()
proc.consumeProcessOutput(aaptOut, aaptOut)
if (proc.waitFor() != 0) {
    throw new IllegalStateException("aapt failed:\n" + aaptOut)
}
// The project keeps its own Manifest class where it has one
rDir.eachFileRecurse { f ->
    if (f.name == 'Manifest.java' && new File(base, 'src/main/java/' + rDir.toPath().relativize(f.toPath())).exists()) f.delete()
}
project.addCompileSourceRoot(rDir.path)

// Robolectric's config: binary resources from the apk aapt made
def cfg = new File(testClassesDir, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
def mergedAssets = assets.isDirectory() ? assets : new File(androidDir, 'no-assets')
mergedAssets.mkdirs()
cfg.text = """android_resource_apk=${apk.absolutePath}
android_merged_manifest=${manifestFile.absolutePath}
android_merged_assets=${mergedAssets.absolutePath}
android_custom_package=${appPackage}
"""
