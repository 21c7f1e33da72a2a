#!/bin/bash
# Run by exec-maven-plugin in generate-sources, after dependency:copy put the AARs in target/aar.
# 1. unpacks each AAR; its classes.jar and libs/*.jar go into target/classes (so on every class path);
# 2. rewrites library resources that aapt v1 (API 29) rejects;
# 3. aapt: the app R.java + a small R per library package (AndroidManifest package) + target/resources.ap_;
# 4. compiles the R classes into target/classes, writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"; T=$PWD/target; FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ $T/resources.ap_ -nt pom.xml ] && [ -z "$(find android.sh src/main/res src/main/AndroidManifest.xml -newer $T/resources.ap_)" ] && exit 0
mkdir -p $T/classes $T/r $T/test-classes/com/android/tools
for aar in $T/aar/*.aar; do
  d=${aar%.aar}; [ -d $d ] && continue
  unzip -qo $aar -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes -x META-INF/MANIFEST.MF 2>/dev/null || true; done
  rm -rf $d/res/*-v3[0-9]*      # API 30+ resources (e.g. @android:color/system_*) are unknown to the API 29 framework
  touch $d/.new
done
# aapt v1 predates <macro>, <id/>, format= on android: attrs, % in <dimen>, forward @id refs and API 30+ attrs
if ls $T/aar/*/.new >/dev/null 2>&1; then
  aapt dump resources $FW | grep -o 'android:attr/[A-Za-z_0-9]*' | sed 's#.*/##' | sort -u > $T/fw-attrs.txt
  perl -0777 -ne 'print "$1\t$2\n" while /<macro name="([^"]+)">([^<]*)<\/macro>/g' $T/aar/*/res/values/values.xml > $T/macros.tsv
  find $T/aar/*/res -name '*.xml' -print0 | xargs -0 perl -pi -e '
    BEGIN { open F, "'$T'/macros.tsv"; while (<F>) { chomp; ($k, $v) = split /\t/; $m{$k} = $v }
            open F, "'$T'/fw-attrs.txt"; while (<F>) { chomp; $fw{$_} = 1 } }
    s/<macro .*?<\/macro>//g; s/\@macro\/([\w.]+)/$m{$1}/g;
    s/<id name=("[^"]+")\s*\/>/<item name=$1 type="id"\/>/g;
    s/<attr format="[^"]*" name="(android:[^"]+)"/<attr name="$1"/g;
    s/<dimen name="([^"]+)">([^<]*%)<\/dimen>/<item name="$1" type="dimen">$2<\/item>/g;
    s/<attr name="android:(\w+)"\s*\/>/$fw{$1} ? $& : "<attr name=\"android_$1\" format=\"float|integer|dimension|color|boolean|string|reference\"\/>"/ge;
    $_ = "" if /<item name="android:(\w+)"/ && !$fw{$1};
    s/\sandroid:(\w+)="[^"]*"/$fw{$1} ? $& : ""/ge if $ARGV !~ m{/values};
    s/"\@id\//"\@+id\//g if $ARGV !~ m{/values};'
  rm -f $T/aar/*/.new
fi
S=(); P=()
for d in $T/aar/*/; do
  [ -d $d/res ] && S+=(-S $d/res)
  P+=($(grep -o ' package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2))
done
A=$(grep -o ' package="[^"]*"' src/main/AndroidManifest.xml | cut -d'"' -f2)
rm -rf $T/r; mkdir -p $T/r
# aapt v1 knows no navigation type: the graphs go in as xml, and R gets a navigation class with their ids
rm -rf $T/res; cp -r src/main/res $T/res; mkdir -p $T/res/xml
[ -d $T/res/navigation ] && mv $T/res/navigation/*.xml $T/res/xml/ && rmdir $T/res/navigation && sed -i 's#@navigation/#@xml/#g' $T/res/xml/*.xml
aapt package -f -m --auto-add-overlay -I $FW -M src/main/AndroidManifest.xml -S $T/res "${S[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) -J $T/r -F $T/resources.ap_
# one full R (the app's, nested classes made non-final); each library package gets an R whose nested
# classes extend it: library bytecode's getstatic on androidx/appcompat/R$attr resolves via the superclass
R=$T/r/${A//.//}/R.java; sed -i 's/public static final class/public static class/' $R
N="$(ls src/main/res/navigation 2>/dev/null | sed 's/\.xml$//')" perl -0pi -e '
  my ($x) = /public static class xml \{(.*?)\n    \}/s; my $n = "";
  for my $g (split " ", $ENV{N}) { $n .= "\n        $1" if $x =~ /(public static final int $g=\w+;)/ }
  s/\n}\s*$/\n    public static class navigation {$n\n    }\n}\n/' $R
for p in "${P[@]}"; do mkdir -p $T/r/${p//.//}; { echo "package $p; public final class R {"
  grep -o 'public static class [a-z]*' $R | sed "s/.* \(.*\)/public static final class \1 extends $A.R.\1 {}/"; echo "}"; } > $T/r/${p//.//}/R.java; done
find $T/r -name R.java > $T/r.list
javac -nowarn -encoding UTF-8 -d $T/classes @$T/r.list
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$A
PROPS
echo "android.sh: $(ls $T/aar/*.aar | wc -l) AARs, $(wc -l < $T/r.list) R classes"
