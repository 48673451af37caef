#!/usr/bin/env bash
# Android part of the build, run before Maven (tools/build.sh runs both). Re-runnable, ~5 s when nothing
# changed. Needs mvn, unzip, the JDK's jar and javap, Debian's aapt2 and android-framework-res. It
#  1. reads the dependency graph of pom.xml (this downloads POMs only),
#  2. stops when Maven's "nearest wins" took a lower version than some library asks for (Gradle takes
#     the highest): pin the versions it prints in <dependencyManagement>,
#  3. fetches every AAR of the graph and writes its classes (classes.jar + libs/*.jar) beside it in the
#     local repository as <artifact>-<version>.jar, the file Maven then resolves (see .mvn/aar-handler),
#  4. links src/main/res and the res/ of every AAR with aapt2 into target/android/resources.ap_ (one id
#     space) and writes R.java for the app package and for every library package that has an R,
#  5. writes com/android/tools/test_config.properties, which Robolectric reads from the test class path.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/android
framework=/usr/share/android-framework-res/framework-res.apk
manifest=src/main/AndroidManifest.xml
mkdir -p "$out/flat" && rm -rf "$out/r" "$out/fw" "$out/test-config" "$out/resources.ap_"
mvn() { command mvn -B -q -Dstyle.color=never "$@"; }

# 1.
mvn dependency:tree -Dverbose -DoutputFile="$out/tree.txt" \
    help:evaluate -Dexpression=settings.localRepository -DforceStdout -Doutput="$out/repo.txt"
repo=$(cat "$out/repo.txt")
aa=$(sed -nE 's/.*org\.robolectric:android-all:jar:([^: ]+):.*/\1/p' "$out/tree.txt" | head -1)
aa_jar="$repo/org/robolectric/android-all/$aa/android-all-$aa.jar"

# 2.
sed -nE 's/.*\(([^: ]+:[^: ]+):[^: ]+:([^: ]+):[^ ]+ - omitted for conflict with ([^)]+)\).*/\1 \2 \3/p' "$out/tree.txt" |
  while read -r ga want have; do
    if [ "$(printf '%s\n' "$want" "$have" | sort -V | tail -1)" != "$have" ]; then echo "$ga $want"; fi
  done | sort -k1,1 -k2,2V | awk '{v[$1] = $2} END {for (k in v) print k ":" v[k]}' | sort > "$out/downgrades.txt"
if [ -s "$out/downgrades.txt" ] && [ -z "${ANDROID_ALLOW_DOWNGRADES:-}" ]; then
  echo "android-prep: Maven chose lower versions than requested; pin these in <dependencyManagement>:" >&2
  sed 's/^/  /' "$out/downgrades.txt" >&2
  exit 1
fi

# 3. The selected artifacts whose POM says <packaging>aar</packaging>, dependencies before dependents
#    (so that in 4. a library's resources override those of the libraries it uses).
sed -E 's/^[|+\\ -]*//' "$out/tree.txt" | grep -v '^(' | awk '{print $1}' |
  awk -F: 'NF >= 5 {print $1 ":" $2 ":" $(NF-1)}' | tac | awk '!seen[$0]++' |
  while IFS=: read -r g a v; do
    if grep -qs '<packaging>aar</packaging>' "$repo/${g//.//}/$a/$v/$a-$v.pom"; then echo "$g:$a:$v"; fi
  done > "$out/aars.txt"
missing=$(while IFS=: read -r g a v; do
  if [ ! -s "$repo/${g//.//}/$a/$v/$a-$v.aar" ]; then
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar-file</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
  fi
done < "$out/aars.txt")
[ -s "$aa_jar" ] || missing="$missing<dependency><groupId>org.robolectric</groupId><artifactId>android-all</artifactId><version>$aa</version></dependency>"
if [ -n "$missing" ]; then
  printf '<project><modelVersion>4.0.0</modelVersion><groupId>local</groupId><artifactId>aar-fetch</artifactId><version>1</version><dependencies>%s</dependencies></project>\n' "$missing" > "$out/aar-fetch.xml"
  mvn -f "$out/aar-fetch.xml" org.apache.maven.plugins:maven-dependency-plugin:3.8.1:resolve
fi
: > "$out/packages.txt"; overlays=()
while IFS=: read -r g a v; do
  d="$repo/${g//.//}/$a/$v"; aar="$d/$a-$v.aar"
  if [ ! -s "$d/$a-$v.jar" ]; then
    rm -rf "$out/x"; mkdir -p "$out/x/classes"
    unzip -q "$aar" classes.jar 'libs/*.jar' -d "$out/x" 2> /dev/null || true   # libs/: emoji2 has one
    for j in "$out"/x/classes.jar "$out"/x/libs/*.jar; do if [ -f "$j" ]; then unzip -q -o "$j" -d "$out/x/classes"; fi; done
    jar cf "$d/$a-$v.jar.tmp" -C "$out/x/classes" . && mv "$d/$a-$v.jar.tmp" "$d/$a-$v.jar"
    rm -rf "$out/x"
  fi
  # 4a. library resources, compiled once per version; the packages that have an R
  if [ -n "$(unzip -p "$aar" R.txt 2> /dev/null | head -c1)" ]; then
    unzip -p "$aar" AndroidManifest.xml | grep -o 'package="[^"]*"' | head -1 | cut -d'"' -f2 >> "$out/packages.txt"
  fi
  if unzip -l "$aar" 'res/*' > /dev/null 2>&1; then
    flat="$out/flat/${g}_$a-$v.zip"
    if [ ! -s "$flat" ]; then
      rm -rf "$out/x"; unzip -q "$aar" 'res/*' -d "$out/x"
      aapt2 compile --dir "$out/x/res" -o "$flat"; rm -rf "$out/x"
    fi
    overlays+=(-R "$flat")
  fi
done < "$out/aars.txt"

# 4b. Debian's framework-res.apk is API 29: attributes added later (android:lStar, used by androidx.core)
#     go into a small second "android" package, with their real ids read from android.R$attr of android-all.
mkdir -p "$out/fw/res/values"
javap -constants -cp "$aa_jar" 'android.R$attr' |
  awk '/static final int/ {id = $NF; sub(/;/, "", id); if (id + 0 > 16844294)   # 0x01010606, API 29 last
       printf "<attr name=\"%s\"/><public type=\"attr\" name=\"%s\" id=\"0x%08x\"/>\n", $5, $5, id}' |
  { echo '<resources>'; cat; echo '</resources>'; } > "$out/fw/res/values/attrs.xml"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$out/fw/AndroidManifest.xml"
aapt2 compile --dir "$out/fw/res" -o "$out/fw/res.zip"
aapt2 link -x -o "$out/fw/framework-extra.apk" --manifest "$out/fw/AndroidManifest.xml" "$out/fw/res.zip"

# 4c. The app's resources last, so they win. One link: one id space, R.java for every package.
app=()
if [ -d src/main/res ]; then aapt2 compile --dir src/main/res -o "$out/app-res.zip"; app+=(-R "$out/app-res.zip"); fi
if [ -d src/main/assets ]; then app+=(-A src/main/assets); fi
pkg=$(grep -o 'package="[^"]*"' "$manifest" | head -1 | cut -d'"' -f2)
# the lyrics SDK's sources use an R of their own package; androidx.cardview's R is one of the sources
extra=$({ sort -u "$out/packages.txt"; echo com.valvotia.android.sdk; } | grep -vx -e "$pkg" -e androidx.cardview | paste -sd: -)
aapt2 link -o "$out/resources.ap_" --manifest "$manifest" -I "$framework" -I "$out/fw/framework-extra.apk" \
  --auto-add-overlay "${overlays[@]}" "${app[@]}" --java "$out/r" --extra-packages "$extra" \
  --output-text-symbols "$out/R.txt"

# 4d. The BuildConfig that sonocalib (a library module once) reads: a release build.
mkdir -p "$out/r/jp/co/ixmevo/watermelon/sonocalib"
printf 'package jp.co.ixmevo.watermelon.sonocalib;\n\npublic final class BuildConfig {\n    public static final boolean DEBUG = false;\n}\n' \
  > "$out/r/jp/co/ixmevo/watermelon/sonocalib/BuildConfig.java"

# 5.
mkdir -p "$out/test-config/com/android/tools"
cat > "$out/test-config/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/$manifest
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=$pkg
EOF
echo "android-prep: $(wc -l < "$out/aars.txt") AARs, R.java for $pkg and $(echo "$extra" | tr ':' '\n' | grep -c .) library packages"
