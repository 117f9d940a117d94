#!/usr/bin/env python3
"""Build step run by Maven: puts the unpacked AARs' jars on the class path and compiles res/ with
every AAR's res through aapt 1 (after the fix-ups aapt 1 needs), for Robolectric. Arg: build dir."""
import glob, os, re, shutil, subprocess, sys, zipfile

build = sys.argv[1]
aars = []
for aar in sorted(glob.glob(f'{build}/aar/*.aar')):
    aars.append(aar[:-4] + '/')
    if not os.path.isdir(aars[-1]):
        zipfile.ZipFile(aar).extractall(aars[-1])
stamp = f'{build}/classes/.aars'
if not os.path.exists(stamp) or open(stamp).read() != str(aars):
    for a in aars:
        for jar in glob.glob(a + 'classes.jar') + glob.glob(a + 'libs/*.jar'):
            zipfile.ZipFile(jar).extractall(f'{build}/classes')
    open(stamp, 'w').write(str(aars))

inputs = [p for d, _, fs in os.walk('src/main/res') for p in [d] + [os.path.join(d, f) for f in fs]]
ap = f'{build}/resources.ap_'
if os.path.exists(ap) and max(map(os.path.getmtime, inputs + ['src/main/AndroidManifest.xml', stamp, __file__])) < os.path.getmtime(ap):
    sys.exit(0)


def fix_attr(m):
    return re.sub(r'\s+format="[^"]*"', '', m.group(0)) if 'name="android:' in m.group(0) else m.group(0)

res, gen = f'{build}/aar-res', f'{build}/generated-sources/r'
shutil.rmtree(res, ignore_errors=True)
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(f'{res}/ids/values')
os.makedirs(gen)
dirs, pkgs, ids = [f'{res}/ids'], [], set()
for a in aars:
    if os.path.getsize(a + 'R.txt') if os.path.exists(a + 'R.txt') else 0:
        pkgs.append(re.search(r'package="([^"]+)"', open(a + 'AndroidManifest.xml').read()).group(1))
    if not os.path.isdir(a + 'res'):
        continue
    d = f'{res}/{len(dirs)}'
    shutil.copytree(a + 'res', d)
    dirs.append(d)
    for f in glob.glob(d + '/*/*.xml'):
        text = open(f, encoding='utf-8').read()
        ids.update(re.findall(r'@\+?id/([\w.]+)', text))
        if '/values' in f:
            fixed = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            fixed = re.sub(r'<declare-styleable.*?</declare-styleable>',
                           lambda m: re.sub(r'<attr\b[^>]*>', fix_attr, m.group(0)), fixed, flags=re.S)
            if fixed != text:
                open(f, 'w', encoding='utf-8').write(fixed)
with open(f'{res}/ids/values/ids.xml', 'w') as f:
    f.write('<resources>\n%s</resources>\n' % ''.join(f'<item type="id" name="{i}"/>\n' for i in sorted(ids)))

# aapt 1 has no navigation type: graphs go in as xml, and R gets a navigation class with their ids
app = f'{res}/app'
shutil.copytree('src/main/res', app)
navs = []
for d in glob.glob(f'{app}/navigation*'):
    os.makedirs(d.replace('/navigation', '/xml'), exist_ok=True)
    for f in os.listdir(d):
        navs.append(f[:-4])
        os.rename(f'{d}/{f}', f"{d.replace('/navigation', '/xml')}/{f}")
    os.rmdir(d)
for f in glob.glob(f'{app}/*/*.xml'):
    text = open(f, encoding='utf-8').read()
    if '@navigation/' in text:
        open(f, 'w', encoding='utf-8').write(text.replace('@navigation/', '@xml/'))
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml', '-S', app]
for d in dirs:
    cmd += ['-S', d]
cmd += ['-I', '/usr/share/android-framework-res/framework-res.apk', '-J', gen, '-F', ap,
        '--extra-packages', ':'.join(pkgs)]
out = subprocess.run(cmd, capture_output=True, text=True)
sys.stderr.write((out.stdout + out.stderr).replace(app, 'src/main/res'))
if out.returncode:
    if os.path.exists(ap):
        os.remove(ap)
    sys.exit(out.returncode)
r = f'{gen}/com/lanletia/R.java'
text = open(r).read()
xml = re.search(r'class xml \{(.*?)\}', text, re.S)
fields = ''.join(re.findall(r'\n\s*public static final int (?:%s)=0x\w+;' % '|'.join(navs), xml.group(1))) if navs else ''
open(r, 'w').write(text.rstrip()[:-1] + 'public static final class navigation {%s\n}\n}\n' % fields)
os.makedirs(f'{build}/test-classes/com/android/tools', exist_ok=True)
with open(f'{build}/test-classes/com/android/tools/test_config.properties', 'w') as f:
    f.write(f'android_resource_apk={os.path.abspath(build)}/resources.ap_\n'
            f'android_merged_manifest={os.path.abspath("src/main/AndroidManifest.xml")}\n'
            'android_custom_package=com.lanletia\n')
