#!/usr/bin/env python3
"""Android steps of the Maven build, run at generate-sources from the project root.

1. Each AAR that maven-dependency-plugin copied to target/aars is unpacked; its classes.jar and
   libs/*.jar go into target/classes (test AARs into target/test-classes), its res/ is rewritten
   where Debian's aapt 1 rejects aapt2-era forms.
2. aapt makes the app's R (package app.chat.presenter), the resource table with the manifest
   (target/resources.ap_, loaded by Robolectric) and target/aapt/R.txt; each library package with
   resources gets its R from its own R.txt with the app's final ids.
"""
import os
import re
import shutil
import subprocess
import zipfile

TARGET = 'target'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'app.chat.presenter'

def unpack_aars(kind, classes_dir):
    """Unpacks target/aars/<kind>/*.aar; returns the res folders of those that have one."""
    res_dirs = []
    source = os.path.join(TARGET, 'aars', kind)
    if not os.path.isdir(source):
        return res_dirs
    os.makedirs(classes_dir, exist_ok=True)
    for name in sorted(os.listdir(source)):
        out = os.path.join(TARGET, 'aar', name[:-4])
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(os.path.join(source, name)) as aar:
            aar.extractall(out)
        jars = [os.path.join(out, 'classes.jar')]
        libs = os.path.join(out, 'libs')
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as classes:
                    classes.extractall(classes_dir)
        res = os.path.join(out, 'res')
        if os.path.isdir(res) and os.listdir(res):
            rewrite_res(res)
            res_dirs.append(out)
    return res_dirs


def rewrite_res(res):
    """Rewrites the aapt2-era forms that aapt 1 rejects."""
    for folder in os.listdir(res):
        if not folder.startswith('values'):
            continue
        for name in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, name)
            text = open(path, encoding='utf-8').read()
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
            new = re.sub(r'<attr [^>]*name="android:[^>]*>', lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), new)
            if new != text:
                open(path, 'w', encoding='utf-8').write(new)


def declare_layout_ids(res_dirs, out_res):
    """aapt 1 rejects @id/x ahead of @+id/x: every id a layout names is declared in a values file."""
    ids = set()
    for res in res_dirs:
        for folder in os.listdir(res):
            if not folder.startswith('layout'):
                continue
            for name in os.listdir(os.path.join(res, folder)):
                ids.update(re.findall(r'@\+?id/([A-Za-z0-9_.]+)', open(os.path.join(res, folder, name), encoding='utf-8').read()))
    os.makedirs(os.path.join(out_res, 'values'), exist_ok=True)
    with open(os.path.join(out_res, 'values', 'ids.xml'), 'w', encoding='utf-8') as f:
        f.write('<resources>\n' + ''.join('<item name="%s" type="id"/>\n' % i for i in sorted(ids)) + '</resources>\n')


def read_symbols(path):
    symbols = {}
    for line in open(path, encoding='utf-8'):
        parts = line.split(' ', 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def write_library_r(aar_dirs, app_symbols, out):
    for aar in aar_dirs:
        r_txt = os.path.join(aar, 'R.txt')
        if not os.path.exists(r_txt):
            continue
        package = re.search(r'package="([^"]+)"', open(os.path.join(aar, 'AndroidManifest.xml'), encoding='utf-8').read()).group(1)
        if package == APP_PACKAGE:
            continue
        types = {}
        for key in read_symbols(r_txt):
            if key in app_symbols:
                types.setdefault(key[0], []).append(key[1])
        folder = os.path.join(out, *package.split('.'))
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, 'R.java'), 'w', encoding='utf-8') as f:
            f.write('package %s;\n\npublic final class R {\n' % package)
            for type_name, names in sorted(types.items()):
                f.write('    public static final class %s {\n' % type_name)
                for name in names:
                    java_type, value = app_symbols[(type_name, name)]
                    f.write('        public static final %s %s = %s;\n' % (java_type, name, value))
                f.write('    }\n')
            f.write('}\n')


def main():
    aar_dirs = unpack_aars('main', os.path.join(TARGET, 'classes'))
    unpack_aars('test', os.path.join(TARGET, 'test-classes'))
    app_res = os.path.join('src', 'main', 'res')
    library_res = [os.path.join(a, 'res') for a in aar_dirs]
    ids_res = os.path.join(TARGET, 'aapt-ids', 'res')
    declare_layout_ids([app_res] + library_res, ids_res)
    generated = os.path.join(TARGET, 'generated-sources', 'aapt')
    shutil.rmtree(generated, ignore_errors=True)
    os.makedirs(generated)
    os.makedirs(os.path.join(TARGET, 'aapt'), exist_ok=True)
    os.makedirs(os.path.join(TARGET, 'tmp'), exist_ok=True)  # surefire's java.io.tmpdir
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', os.path.join('src', 'main', 'AndroidManifest.xml'), '-I', FRAMEWORK,
               '-S', app_res, '-S', ids_res]
    for res in library_res:
        command += ['-S', res]
    command += ['-J', generated, '--output-text-symbols', os.path.join(TARGET, 'aapt'),
                '-F', os.path.join(TARGET, 'resources.ap_')]
    subprocess.run(command, check=True)
    write_library_r(aar_dirs, read_symbols(os.path.join(TARGET, 'aapt', 'R.txt')), generated)


if __name__ == '__main__':
    main()
