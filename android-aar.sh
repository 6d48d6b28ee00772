#!/usr/bin/env bash
# Called by exec-maven-plugin (generate-sources) after dependency:list wrote target/aar/aars.txt.
# 1. unpack each AAR to target/aar/<g>.<a>-<v>/ (again only when it changed); extract its classes.jar
#    and libs/*.jar into target/classes (compile/runtime scope) or target/test-classes (test scope);
# 2. aapt (AAPT1) over src/main/res + every AAR's res/assets: R.java for the app and each library
#    package with res, plus target/resources.ap_ (binary manifest, resources, assets);
# 3. butterknife's R2 as a copy of the app's R;
# 4. write com/android/tools/test_config.properties for Robolectric (4.18.1 reads exactly
#    android_merged_manifest, android_resource_apk, android_custom_package; assets come from the apk).
# usage: android-aar.sh BASEDIR BUILD_DIR APP_PACKAGE AAPT FRAMEWORK_RES_APK
set -euo pipefail
base=$1; out=$2; app_pkg=$3; aapt=$4; framework=$5
list=$out/aar/aars.txt
gen=$out/generated-sources/r
cfg=$out/generated-test-resources/android/com/android/tools
apk=$out/resources.ap_
mkdir -p "$out/aar" "$out/classes" "$out/test-classes" "$cfg"

extract() { # zip dest
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"
  else (cd "$2" && jar xf "$1"); fi
}

res_args=(); asset_args=(); pkgs=()
# The app's res comes first and overrides all libraries (aapt: the first -S wins).
while IFS=: read -r g a t v scope file; do
  file=${file%% *}
  dir=$out/aar/$g.$a-$v
  stamp=$dir/.unpacked
  if [ ! -f "$stamp" ] || [ "$file" -nt "$stamp" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    extract "$file" "$dir"
    if [ "$scope" = test ]; then dest=$out/test-classes; else dest=$out/classes; fi
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$j" ]; then extract "$j" "$dest"; fi
    done
    rm -f "$dest/META-INF/MANIFEST.MF"
    # AAPT1 rejects a format on an android: attr inside <declare-styleable> (AAPT2 accepts it;
    # constraintlayout 2.x has <attr format="float" name="android:alpha"/>): drop such formats.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
        -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
    fi
    touch "$stamp"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -n "$p" ] && [ "$p" != "$app_pkg" ]; then pkgs+=("$p"); fi
  fi
  if [ -d "$dir/assets" ]; then asset_args+=(-A "$dir/assets"); fi
done < <(sed -e 's/^ *//' "$list" | grep -E '^[^ :]+:[^ :]+:aar:')

app_res=(); if [ -d "$base/src/main/res" ]; then app_res=(-S "$base/src/main/res"); fi
app_assets=(); if [ -d "$base/src/main/assets" ]; then app_assets=(-A "$base/src/main/assets"); fi
extra=$(IFS=:; echo "${pkgs[*]:-}")

rm -rf "$gen"; mkdir -p "$gen"
# -M must be a file called AndroidManifest.xml; --auto-add-overlay lets the 2nd..nth -S add
# resources; --extra-packages writes an R.java for each library package.
"$aapt" package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  "${app_res[@]}" "${res_args[@]}" "${app_assets[@]}" "${asset_args[@]}" \
  -I "$framework" \
  ${extra:+--extra-packages "$extra"} \
  -J "$gen" -F "$apk"

# butterknife's R2: a copy of the app's R under the name R2 (AAPT1 R fields are final)
app_r=$gen/${app_pkg//.//}/R.java
sed -e 's/public final class R {/public final class R2 {/' "$app_r" > "${app_r%R.java}R2.java"

cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$apk
android_custom_package=$app_pkg
PROPS
